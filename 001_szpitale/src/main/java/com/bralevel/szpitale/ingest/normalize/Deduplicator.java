package com.bralevel.szpitale.ingest.normalize;

import com.bralevel.szpitale.model.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Deduplicates persons across hospitals.
 */
public class Deduplicator {

    // Fuzzy matching thresholds
    private static final double DUPLICATE_THRESHOLD = 0.85;
    /**
     * Similarity of 0.7 or above between different ids is only reported, never merged.
     */
    private static final double SUSPECT_THRESHOLD = 0.7;

    private final NameNormalizer nameNormalizer;

    public Deduplicator() {
        this.nameNormalizer = new NameNormalizer();
    }

    /**
     * Deduplicate a list of persons.
     * Uses simple strategy: group by exact slug matches only.
     * Never merges names that are not exactly identical after normalization.
     * @param people list of persons to deduplicate
     * @return list of unique persons
     */
    public List<Person> deduplicate(List<Person> people) {
        // groupingBy builds a HashMap, so the output order does not follow the input order.
        List<Person> deduplicated = new ArrayList<>();
        Map<String, List<Person>> bySlug = people.stream()
                .collect(Collectors.groupingBy(Person::id));

        for (Map.Entry<String, List<Person>> entry : bySlug.entrySet()) {
            List<Person> group = entry.getValue();
            // Single entries are returned unchanged.
            if (group.size() == 1) {
                deduplicated.add(group.get(0));
                continue;
            }

            // Multiple entries with same slug: merge them
            Person merged = mergeBySlug(group);
            deduplicated.add(merged);
        }

        // Log any potential issues for manual review (fuzzy matches for reporting only)
        checkFuzzyDuplicates(deduplicated);

        return deduplicated;
    }

    /**
     * Merge persons that have identical names (same slug).
     * Keeps exactly the same name, just combines their source URLs.
     */
    private Person mergeBySlug(List<Person> duplicates) {
        // Keep exactly the same name as first occurrence (never modify)
        Person first = duplicates.get(0);
        // toSet drops duplicate URLs, and the merged URL order is unspecified.
        Set<String> allUrls = duplicates.stream()
                .flatMap(p -> p.sourceUrls().stream())
                .collect(Collectors.toSet());

        // Name, display name and titles come from the first entry only. Differing values in later
        // entries are dropped.
        return new Person(
                first.id(),
                first.fullName(),
                first.displayName(),
                first.titles(),
                new ArrayList<>(allUrls)
        );
    }

    /**
     * Report potential duplicates (name similarity at or above the suspect threshold).
     * This is just for manual review - we never automatically merge these.
     */
    private void checkFuzzyDuplicates(List<Person> people) {
        // Each pair is compared once (j < i), which costs O(n²) calls. A report is keyed by the
        // later person's id and lists the earlier ones.
        Map<String, List<String>> groups = new HashMap<>();
        for (int i = 0; i < people.size(); i++) {
            Person person = people.get(i);
            List<String> candidates = new ArrayList<>();
            for (int j = 0; j < i; j++) {
                Person existing = people.get(j);
                // Compares full names, not ids, so titles or slug differences do not affect the
                // score.
                double similarity = nameNormalizer.fuzzySimilarity(
                        person.fullName(),
                        existing.fullName()
                );
                // If names are similar (but different slugs), report as potential conflict
                if (similarity >= SUSPECT_THRESHOLD) {
                    candidates.add(existing.id());
                }
            }
            if (!candidates.isEmpty()) {
                groups.put(person.id(), candidates);
            }
        }

        if (!groups.isEmpty()) {
            // Log warning for manual review, but do not merge
            System.out.println("Warning: Possible name similarity conflicts (manual review recommended):");
            // HashMap iteration makes the warning order arbitrary.
            groups.forEach((id, candidates) ->
                System.out.println("  " + id + " -> similar to: " + String.join(", ", candidates))
            );
        }
    }

}
