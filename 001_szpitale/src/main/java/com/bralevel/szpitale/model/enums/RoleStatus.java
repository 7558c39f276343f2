/*
 * Status values a Role carries, written to JSON by name.
 */
package com.bralevel.szpitale.model.enums;

public enum RoleStatus {
    AKTUALNY,
    PELNIACY_OBOWIAZKI,
    ELEKT
}
