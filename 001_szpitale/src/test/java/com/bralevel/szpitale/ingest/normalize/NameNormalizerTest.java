/*
 * Pins the NameNormalizer behaviour that CanonicalWriter and Deduplicator depend on. Slugs are
 * lowercase ASCII with single hyphens, Polish letters folded and punctuation dropped, and ids
 * prefix them with "person:" or "hosp:<voivodeship>:". Title handling splits a raw name into the
 * bare name and a list of titles. Fuzzy similarity is bounded against the 0.7 reporting threshold
 * used by Deduplicator, and duplicate-candidate lookup excludes the target itself.
 */
package com.bralevel.szpitale.ingest.normalize;

import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class NameNormalizerTest {

    private final NameNormalizer normalizer = new NameNormalizer();

    @Test
    void normalize_polishDiacritics_strippedToAsciiSlug() {
        // Expected folding: Ł to l, Ż to z, ó to o, ć to c, with the whole slug lowercased.
        String slug = normalizer.makeSlug("Łukasz Żółć");
        Assertions.assertEquals("lukasz-zolc", slug);
    }

    @Test
    void normalize_slug_lowercaseSeparator() {
        String slug = normalizer.makeSlug("Jan Kowalski");
        Assertions.assertEquals("jan-kowalski", slug);
    }

    @Test
    void normalize_slug_multipleSpacesToOne() {
        String slug = normalizer.makeSlug("Jan    Kowalski");
        Assertions.assertEquals("jan-kowalski", slug);
    }

    @Test
    void normalize_slug_removesSpecialChars() {
        // makeSlug does not strip titles: "dr" stays in the slug and only the periods are removed.
        String slug = normalizer.makeSlug("Dr. Jan Kowalski Jr.");
        Assertions.assertEquals("dr-jan-kowalski-jr", slug);
    }

    /**
     * Unlike slugs, the extracted name keeps its Polish letters and capitals, as the Wiśniewski
     * and Łuczaj rows show.
     */
    @ParameterizedTest
    @CsvSource({
        "'prof. dr hab. Jan Kochanowicz', 'Jan Kochanowicz'",
        "'dr Jan Nowak', 'Jan Nowak'",
        "'mgr inż. Anna Kowalska', 'Anna Kowalska'",
        "'Jan Wiśniewski', 'Jan Wiśniewski'",
        "'prof. Wojciech Łuczaj', 'Wojciech Łuczaj'"
    })
    void normalize_displayName_keepsOriginal(String rawName, String expectedFullName) {
        String fullName = normalizer.extractFullName(rawName);
        Assertions.assertEquals(expectedFullName, fullName);
    }

    /**
     * Each row checks one title; multi-word titles such as "dr hab." and "mgr inż." are expected
     * as single entries, separate from "prof.".
     */
    @ParameterizedTest
    @CsvSource({
        "'prof. dr hab. Jan Kochanowicz', 'prof.'",
        "'prof. dr hab. Jan Kochanowicz', 'dr hab.'",
        "'dr hab. n. med. Jan Wiśniewski', 'dr hab.'",
        "'dr hab. n. med. Jan Wiśniewski', 'n. med.'",
        "'mgr inż. Anna Kowalska', 'mgr inż.'"
    })
    void normalize_titlesContainExpected(String rawName, String expectedTitle) {
        List<String> titles = normalizer.extractTitles(rawName);
        Assertions.assertTrue(titles.contains(expectedTitle),
            "Expected title '" + expectedTitle + "' not found in " + titles);
    }

    @Test
    void normalize_titlesEmptyForPlainName() {
        List<String> titles = normalizer.extractTitles("Jan Nowak");
        Assertions.assertTrue(titles.isEmpty());
    }

    @Test
    void normalize_emptyTitlesWhenNoTitles() {
        List<String> titles = normalizer.extractTitles("Jan Kowalski");
        Assertions.assertTrue(titles.isEmpty());
    }

    @Test
    void makePersonId_createsPersonSlug() {
        String id = normalizer.makePersonId("Jan Kowalski");
        Assertions.assertEquals("person:jan-kowalski", id);
    }

    @Test
    void makePerson_idUsesSameSlugAsMakeSlug() {
        // makePersonId applies the same diacritic folding as makeSlug.
        String id = normalizer.makePersonId("Łukasz Żółć");
        Assertions.assertEquals("person:lukasz-zolc", id);
    }

    @Test
    void makeHospitalId_createsHospitalSlug() {
        // Expected format is hosp:<voivodeship>:<slug of the name>.
        String id = normalizer.makeHospitalId("podlaskie", "Uniwersytecki Szpital Kliniczny");
        Assertions.assertEquals("hosp:podlaskie:uniwersytecki-szpital-kliniczny", id);
    }

    @Test
    void fuzzySimilarity_identicalStringsReturn1() {
        double similarity = normalizer.fuzzySimilarity("Jan Kowalski", "Jan Kowalski");
        // A delta of 0.0 demands exactly 1.0.
        Assertions.assertEquals(1.0, similarity, 0.0);
    }

    @Test
    void fuzzySimilarity_typoReturnsHigh() {
        // Above 0.9, well past Deduplicator's 0.7 reporting threshold.
        double similarity = normalizer.fuzzySimilarity("Jan Kowalski", "Jan Kowaski");
        Assertions.assertTrue(similarity > 0.9, "Typo 'Kowalski' vs 'Kowaski' should have very high similarity: " + similarity);
    }

    @Test
    void fuzzySimilarity_differentNamesReturnLower() {
        double similarity = normalizer.fuzzySimilarity("Jan Kowalski", "Anna Nowak");
        // Only the upper bound is checked, keeping such a pair under Deduplicator's 0.7 reporting
        // threshold.
        Assertions.assertTrue(similarity < 0.7, "Two completely different names should have moderate similarity: " + similarity);
    }

    @Test
    void fuzzySimilarity_handlesPolishCharacters() {
        // Both strings are plain ASCII; what is checked is that a changed two-letter ending still
        // scores above 0.8.
        double similarity = normalizer.fuzzySimilarity("Jan Kowalski", "Jan Kowalscy");
        Assertions.assertTrue(similarity > 0.8, "Names differing only by suffix should have high similarity: " + similarity);
    }

    @Test
    void findDuplicateCandidates_returnsCandidatesAboveThreshold() {
        List<String> names = List.of("Jan Kowalski", "Jan Kowaski", "Anna Nowak", "Jan Nowak");
        // Uses the same 0.7 threshold as Deduplicator, and asserts only that the close typo is
        // included, not that other names are excluded.
        List<String> candidates = normalizer.findDuplicateCandidates(names, "Jan Kowalski", 0.7);

        Assertions.assertTrue(candidates.contains("Jan Kowaski"), "Should contain similar name");
    }

    @Test
    void findDuplicateCandidates_filtersTargetName() {
        List<String> names = List.of("Jan Kowalski");
        // The target has similarity 1.0 with itself, yet it must not be returned.
        List<String> candidates = normalizer.findDuplicateCandidates(names, "Jan Kowalski", 0.7);

        Assertions.assertTrue(candidates.isEmpty(), "Should not return the target name itself");
    }

}
