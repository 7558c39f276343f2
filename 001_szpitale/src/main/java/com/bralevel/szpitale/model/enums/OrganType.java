/*
 * Governing organs a Role can belong to, written by name.
 */
package com.bralevel.szpitale.model.enums;

public enum OrganType {
    DYREKCJA,
    RADA_NADZORCZA,
    RADA_SPOLECZNA
}
