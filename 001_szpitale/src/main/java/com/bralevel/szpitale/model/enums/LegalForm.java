/*
 * Legal forms of a canonical Hospital, written to JSON by name.
 */
package com.bralevel.szpitale.model.enums;

public enum LegalForm {
    SPZOZ,
    SPOLKA_Z_OO,
    SP_PSYCHIATRYCZNY_ZOZ
}
