/*
 * One canonical hospital as stored in JSON. Legal form and supervisory body are enums here instead
 * of the raw text of RawHospitalRecord. GraphLoader merges hospitals on id, so the id must be
 * unique across all loaded datasets.
 */
package com.bralevel.szpitale.model;

import com.bralevel.szpitale.model.enums.LegalForm;
import com.bralevel.szpitale.model.enums.SupervisoryBodyType;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public record Hospital(
        @JsonProperty("id") String id,
        @JsonProperty("name") String name,
        @JsonProperty("shortName") String shortName,
        @JsonProperty("city") String city,
        @JsonProperty("voivodeship") String voivodeship,
        @JsonProperty("legalForm") LegalForm legalForm,
        @JsonProperty("foundingBody") String foundingBody,
        @JsonProperty("supervisoryBodyType") SupervisoryBodyType supervisoryBodyType,
        @JsonProperty("nip") String nip,
        @JsonProperty("krs") String krs,
        @JsonProperty("website") String website,
        @JsonProperty("sourceUrls") List<String> sourceUrls
) {
}
