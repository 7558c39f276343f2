/*
 * Top-level shape of one canonical JSON file: metadata for one voivodeship plus lists of
 * hospitals, people, affiliations, roles and mandates, each bound by an explicit JsonProperty key
 * that must match the file.
 */
package com.bralevel.szpitale.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDateTime;
import java.util.List;

public record CanonicalDataset(
        @JsonProperty("schemaVersion") String schemaVersion,
        @JsonProperty("voivodeship") String voivodeship,
        @JsonProperty("generatedAt") LocalDateTime generatedAt,
        @JsonProperty("hospitals") List<Hospital> hospitals,
        @JsonProperty("people") List<Person> people,
        @JsonProperty("affiliations") List<Affiliation> affiliations,
        @JsonProperty("roles") List<Role> roles,
        @JsonProperty("mandates") List<Mandate> mandates
) {
}
