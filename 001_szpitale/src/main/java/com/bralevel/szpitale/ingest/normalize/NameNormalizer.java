package com.bralevel.szpitale.ingest.normalize;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Slugs, ids, titles and similarity of person and hospital names.
 */
public class NameNormalizer {

    /**
     * Academic and professional titles that may lead a name, the longest first so that
     * "dr hab." wins over "dr".
     */
    private static final List<String> TITLES = List.of(
            "mgr inż.", "lek. med.", "lek. dent.", "dr hab.", "n. med.", "n. o zdr.",
            "prof.", "inż.", "lek.", "lic.", "mgr", "dr");

    /**
     * Lower case, Polish letters folded to ASCII, punctuation dropped, runs of spaces to one
     * hyphen.
     */
    public String makeSlug(String name) {
        // ł has no decomposition, so it is folded by hand; the other letters lose their marks.
        String folded = Normalizer.normalize(name.toLowerCase(Locale.ROOT).replace('ł', 'l'), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
        return folded.replaceAll("[^a-z0-9\\s-]", "").trim().replaceAll("\\s+", "-");
    }

    public String makePersonId(String name) {
        return "person:" + makeSlug(name);
    }

    public String makeHospitalId(String voivodeship, String name) {
        return "hosp:" + voivodeship + ":" + makeSlug(name);
    }

    /**
     * The leading titles of a name, each as written in TITLES.
     */
    public List<String> extractTitles(String name) {
        List<String> titles = new ArrayList<>();
        stripTitles(name, titles);
        return titles;
    }

    /**
     * The name without its leading titles; diacritics are kept.
     */
    public String extractFullName(String name) {
        return stripTitles(name, new ArrayList<>());
    }

    private String stripTitles(String name, List<String> titles) {
        String rest = name.trim();
        boolean found = true;
        while (found) {
            found = false;
            for (String title : TITLES) {
                // A title counts only as a whole unit: "dr" must not take the start of "Drozd".
                if (rest.toLowerCase(Locale.ROOT).startsWith(title)
                        && (rest.length() == title.length() || Character.isWhitespace(rest.charAt(title.length())))) {
                    titles.add(title);
                    rest = rest.substring(title.length()).trim();
                    found = true;
                    break;
                }
            }
        }
        return rest;
    }

    /**
     * 1 - edit distance / longer length: 1.0 for equal names, 0.0 for nothing in common.
     */
    public double fuzzySimilarity(String a, String b) {
        int longer = Math.max(a.length(), b.length());
        if (longer == 0) return 1.0;
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) previous[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return 1.0 - (double) previous[b.length()] / longer;
    }

    /**
     * The names at or above the threshold of similarity to the target, the target itself left out.
     */
    public List<String> findDuplicateCandidates(List<String> names, String target, double threshold) {
        return names.stream()
                .filter(name -> !name.equals(target))
                .filter(name -> fuzzySimilarity(name, target) >= threshold)
                .toList();
    }
}
