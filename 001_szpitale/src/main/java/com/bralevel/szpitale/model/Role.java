/*
 * Ties a person to a hospital with role type, free-text function, organ, status and optional
 * dates. GraphLoader merges one edge per person, hospital, role type and function, so roles
 * differing only in dates or note become one edge.
 */
package com.bralevel.szpitale.model;

import com.bralevel.szpitale.model.enums.OrganType;
import com.bralevel.szpitale.model.enums.RoleStatus;
import com.bralevel.szpitale.model.enums.RoleType;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;
import java.util.List;

public record Role(
        @JsonProperty("hospitalId") String hospitalId,
        @JsonProperty("personId") String personId,
        @JsonProperty("roleType") RoleType roleType,
        @JsonProperty("function") String function,
        @JsonProperty("organ") OrganType organ,
        @JsonProperty("status") RoleStatus status,
        @JsonProperty("startDate") LocalDate startDate,
        @JsonProperty("endDate") LocalDate endDate,
        @JsonProperty("note") String note,
        @JsonProperty("sourceUrls") List<String> sourceUrls
) {
}
