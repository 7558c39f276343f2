package com.bralevel.szpitale.ingest.normalize;

import com.bralevel.szpitale.model.enums.AffiliationType;
import com.bralevel.szpitale.model.enums.ConfidenceLevel;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Folds party aliases to one canonical name and maps the research file's confidence notes.
 */
public class PartyNormalizer {

    /** Each alias as a whole word: no letter or digit right before or after it. */
    private static final Map<Pattern, String> ALIASES = new LinkedHashMap<>();

    static {
        alias("PO", "Koalicja Obywatelska");
        alias("KO", "Koalicja Obywatelska");
        alias("PiS", "Prawo i Sprawiedliwość");
        alias("PSL", "PSL");
        alias("Polska 2050", "Polska 2050");
    }

    private static void alias(String alias, String canonical) {
        ALIASES.put(Pattern.compile("(?<![\\p{L}\\d])" + Pattern.quote(alias) + "(?![\\p{L}\\d])"), canonical);
    }

    /**
     * An alias counts when it stands as a whole word, also inside a longer text such as
     * "PO (historycznie)". Unknown texts come back unchanged.
     */
    public String canonicalize(String text) {
        if (isLocalCommittee(text)) return "KWW_LOKALNY";
        for (Map.Entry<Pattern, String> alias : ALIASES.entrySet()) {
            if (alias.getKey().matcher(text).find()) {
                return alias.getValue();
            }
        }
        return text;
    }

    public AffiliationType determineType(String text) {
        if (isLocalCommittee(text)) return AffiliationType.KWW_LOKALNY;
        if (text.toLowerCase(Locale.ROOT).contains("komitet wyborczy")) return AffiliationType.KOMITET_WYBORCZY;
        return AffiliationType.PARTIA;
    }

    /**
     * "niepotwierdz…" is tested before "brak…", so "brak/niepotwierdzona" is unconfirmed, not
     * missing.
     */
    public ConfidenceLevel mapConfidence(String text) {
        if (text == null || text.isBlank()) return ConfidenceLevel.BRAK_DANYCH;
        String lower = text.toLowerCase(Locale.ROOT);
        if (lower.contains("niepotwierdz")) return ConfidenceLevel.NIEPOTWIERDZONA;
        if (lower.contains("niezweryfik")) return ConfidenceLevel.NIEZWERYFIKOWANA;
        if (lower.contains("brak")) return ConfidenceLevel.BRAK_DANYCH;
        return ConfidenceLevel.POTWIERDZONA;
    }

    private boolean isLocalCommittee(String text) {
        return text.toUpperCase(Locale.ROOT).contains("KWW");
    }
}
