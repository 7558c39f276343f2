/*
 * Kinds of affiliation; PartyNormalizer picks one from free text.
 */
package com.bralevel.szpitale.model.enums;

public enum AffiliationType {
    PARTIA,
    KOMITET_WYBORCZY,
    KWW_LOKALNY
}
