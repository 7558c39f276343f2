/*
 * One person in a canonical dataset: identifier, names, a list of titles and the URLs that source
 * the entry.
 */
package com.bralevel.szpitale.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public record Person(
        @JsonProperty("id") String id,
        @JsonProperty("fullName") String fullName,
        @JsonProperty("displayName") String displayName,
        @JsonProperty("titles") List<String> titles,
        @JsonProperty("sourceUrls") List<String> sourceUrls
) {
}
