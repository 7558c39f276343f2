package com.bralevel.szpitale.ingest.normalize;

import com.bralevel.szpitale.model.Person;

import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Covers that only identical ids are merged and that similar names stay separate.
 */
class DeduplicatorTest {

    private Deduplicator deduplicator;

    @BeforeEach
    void setUp() {
        deduplicator = new Deduplicator();
    }

    /**
     * The ids differ, so the two persons fall into separate groups. Their similarity exceeds 0.9
     * (see NameNormalizerTest), so the pair is only reported.
     */
    @Test
    void checkFuzzyDuplicates_similarNames_reportedNotMerged() {
        // Two persons with similar but different names (Kowalski vs Kowaski)
        Person janKowalski = new Person(
            "person:jan-kowalski",
            "Jan Kowalski",
            "Jan Kowalski",
            List.of(),
            List.of("https://example.com/1")
        );
        Person janKowaski = new Person(
            "person:jan-kowaski",
            "Jan Kowaski",
            "Jan Kowaski",
            List.of(),
            List.of("https://example.com/2")
        );

        List<Person> input = List.of(janKowalski, janKowaski);
        List<Person> result = deduplicator.deduplicate(input);

        // Both should remain as separate entries - we never merge similar names
        Assertions.assertEquals(2, result.size(), "Should not merge two similar names - both should remain as separate entries");
        Assertions.assertTrue(result.stream().anyMatch(p -> p.id().equals("person:jan-kowalski")));
        Assertions.assertTrue(result.stream().anyMatch(p -> p.id().equals("person:jan-kowaski")));
    }

    @Test
    void deduplicate_exactSlugMatches_merged() {
        // Two persons with exact same slug should be merged
        Person first = new Person(
            "person:jan-kowalski",
            "Jan Kowalski",
            "Jan Kowalski",
            List.of(),
            List.of("https://example.com/1")
        );
        Person second = new Person(
            "person:jan-kowalski",
            "Jan Kowalski",
            "Jan Kowalski",
            List.of(),
            List.of("https://example.com/2")
        );

        // Same id with different URLs merges into one person.
        List<Person> result = deduplicator.deduplicate(List.of(first, second));

        Assertions.assertEquals(1, result.size(), "Should merge persons with same slug");
        // Two distinct URLs survive. Identical URLs would collapse to one because the merge goes
        // through a set.
        Assertions.assertEquals(2, result.get(0).sourceUrls().size(), "Merged person should have all source URLs");
    }
}
