/*
 * One hospital exactly as parsed from the research markdown, before conversion to canonical
 * records. Every value is an untyped string. Fields the file lacks are null, and persons keeps the
 * table rows in file order.
 */
package com.bralevel.szpitale.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One hospital as parsed from a research file, every value as written there.
 */
public record RawHospitalRecord(
        @JsonProperty("hospitalName") String hospitalName,
        @JsonProperty("shortName") String shortName,
        @JsonProperty("city") String city,
        @JsonProperty("legalForm") String legalForm,
        @JsonProperty("foundingBody") String foundingBody,
        @JsonProperty("supervisoryBodyType") String supervisoryBodyType,
        @JsonProperty("nip") String nip,
        @JsonProperty("krs") String krs,
        @JsonProperty("website") String website,
        @JsonProperty("persons") List<RawPersonEntry> persons
) {

    /**
     * One table row of a hospital. Missing cells are empty text rather than null, and organ is the
     * nearest ### subheading above the row, or null if there is none.
     */
    public record RawPersonEntry(
            @JsonProperty("fullName") String fullName,
            @JsonProperty("displayTitle") String displayTitle,
            @JsonProperty("function") String function,
            @JsonProperty("organ") String organ,
            @JsonProperty("statusNote") String statusNote,
            @JsonProperty("partyAffiliation") String partyAffiliation,
            @JsonProperty("confidence") String confidence,
            @JsonProperty("sourceUrl") String sourceUrl
    ) {
    }
}
