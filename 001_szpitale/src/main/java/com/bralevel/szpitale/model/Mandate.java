/*
 * A person's seat in a named body; GraphLoader merges one edge per person, body and term.
 */
package com.bralevel.szpitale.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public record Mandate(
        @JsonProperty("personId") String personId,
        @JsonProperty("body") String body,
        @JsonProperty("term") String term,
        @JsonProperty("sourceUrls") List<String> sourceUrls
) {
}
