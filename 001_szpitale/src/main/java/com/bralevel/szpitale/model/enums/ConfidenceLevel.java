/*
 * Confidence grades that PartyNormalizer maps from free-text research notes.
 */
package com.bralevel.szpitale.model.enums;

public enum ConfidenceLevel {
    POTWIERDZONA,
    NIEPOTWIERDZONA,
    NIEZWERYFIKOWANA,
    BRAK_DANYCH
}
