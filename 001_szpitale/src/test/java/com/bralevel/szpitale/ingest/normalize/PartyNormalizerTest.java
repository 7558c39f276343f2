/*
 * Pins PartyNormalizer's three mappings used when CanonicalWriter builds affiliations.
 * canonicalize turns aliases into full party names, leaves known full names and unknown names as
 * given, and maps text containing a local committee marker to a type label. determineType
 * classifies the text as a local committee, an electoral committee or, by default, a party.
 * mapConfidence turns free-text confidence, including null, into a ConfidenceLevel.
 */
package com.bralevel.szpitale.ingest.normalize;

import com.bralevel.szpitale.model.enums.AffiliationType;
import com.bralevel.szpitale.model.enums.ConfidenceLevel;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

class PartyNormalizerTest {

    private final PartyNormalizer normalizer = new PartyNormalizer();

    @Test
    void canonicalize_poAlias_toKoalicjaObywatelska() {
        Assertions.assertEquals("Koalicja Obywatelska", normalizer.canonicalize("PO"));
    }

    @Test
    void canonicalize_koAlias_toKoalicjaObywatelska() {
        Assertions.assertEquals("Koalicja Obywatelska", normalizer.canonicalize("KO"));
    }

    @Test
    void canonicalize_pisAlias_toPrawoISprawiedliwosc() {
        Assertions.assertEquals("Prawo i Sprawiedliwość", normalizer.canonicalize("PiS"));
    }

    @Test
    void canonicalize_fullName_psl() {
        Assertions.assertEquals("PSL", normalizer.canonicalize("PSL"));
    }

    @Test
    void canonicalize_fullName_polska2050() {
        Assertions.assertEquals("Polska 2050", normalizer.canonicalize("Polska 2050"));
    }

    @Test
    void canonicalize_undefined_name_returnsOriginal() {
        String result = normalizer.canonicalize("Nowa Partia");
        Assertions.assertEquals("Nowa Partia", result);
    }

    @Test
    void canonicalize_containsAlias_matchesSubstring() {
        // The match is on a substring, and the result is the label "KWW_LOKALNY", not a party
        // name.
        String result = normalizer.canonicalize("KWW Nowak");
        // Should match via substring
        Assertions.assertEquals("KWW_LOKALNY", result);
    }

    @Test
    void determineType_kww_returnsKWW_LOKALNY() {
        Assertions.assertEquals(AffiliationType.KWW_LOKALNY,
            normalizer.determineType("KWW Nowak"));
    }

    @Test
    void determineType_komitet_wyborczy_returnsKOMITET() {
        Assertions.assertEquals(AffiliationType.KOMITET_WYBORCZY,
            normalizer.determineType("Komitet Wyborczy"));
    }

    @Test
    void determineType_unknown_returnsPARTIA() {
        // A recognized party name gets PARTIA because neither committee rule matches.
        Assertions.assertEquals(AffiliationType.PARTIA,
            normalizer.determineType("Prawo i Sprawiedliwość"));
    }

    @Test
    void mapConfidence_niezweryfikowane_toNIEZWERYFIKOWANA() {
        Assertions.assertEquals(ConfidenceLevel.NIEZWERYFIKOWANA,
            normalizer.mapConfidence("NIEZWERYFIKOWANE"));
    }

    @Test
    void mapConfidence_brak_danych_toBRAK_DANYCH() {
        Assertions.assertEquals(ConfidenceLevel.BRAK_DANYCH,
            normalizer.mapConfidence("brak danych"));
    }

    @Test
    void mapConfidence_niepotwierdzona_toNIEPOTWIERDZONA() {
        // Although the text contains "brak", the expected result is NIEPOTWIERDZONA, not
        // BRAK_DANYCH.
        Assertions.assertEquals(ConfidenceLevel.NIEPOTWIERDZONA,
            normalizer.mapConfidence("brak/niepotwierdzona"));
    }

    @Test
    void mapConfidence_null_toBRAK_DANYCH() {
        // Null input must not throw and is treated like "brak danych".
        Assertions.assertEquals(ConfidenceLevel.BRAK_DANYCH,
            normalizer.mapConfidence(null));
    }

    @Test
    void mapConfidence_confirmed_default() {
        // "potwierdzone" is expected to give the highest level, POTWIERDZONA.
        Assertions.assertEquals(ConfidenceLevel.POTWIERDZONA,
            normalizer.mapConfidence("potwierdzone"));
    }

}
