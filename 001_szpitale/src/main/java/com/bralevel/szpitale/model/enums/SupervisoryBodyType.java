/*
 * Kind of supervisory body of a Hospital, written by enum name.
 */
package com.bralevel.szpitale.model.enums;

public enum SupervisoryBodyType {
    RADA_SPOLECZNA,
    RADA_NADZORCZA
}
