/*
 * Links a person id to a party or committee name with its kind and confidence. The note and source
 * URLs travel along, and each JsonProperty fixes a JSON key.
 */
package com.bralevel.szpitale.model;

import com.bralevel.szpitale.model.enums.AffiliationType;
import com.bralevel.szpitale.model.enums.ConfidenceLevel;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public record Affiliation(
        @JsonProperty("personId") String personId,
        @JsonProperty("type") AffiliationType type,
        @JsonProperty("name") String name,
        @JsonProperty("confidence") ConfidenceLevel confidence,
        @JsonProperty("note") String note,
        @JsonProperty("sourceUrls") List<String> sourceUrls
) {
}
