/*
 * Checks that a CanonicalDataset written with Jackson to canonical/podlaskie.json under a JUnit
 * temporary directory is read back by CanonicalReader.readSingle with its key fields intact. The
 * writer is configured like the reader, with the Java time module, so the LocalDateTime field can
 * be written and parsed again.
 */
package com.bralevel.szpitale.load;

import com.bralevel.szpitale.model.Affiliation;
import com.bralevel.szpitale.model.CanonicalDataset;
import com.bralevel.szpitale.model.Hospital;
import com.bralevel.szpitale.model.Person;
import com.bralevel.szpitale.model.Role;
import com.bralevel.szpitale.model.enums.AffiliationType;
import com.bralevel.szpitale.model.enums.ConfidenceLevel;
import com.bralevel.szpitale.model.enums.LegalForm;
import com.bralevel.szpitale.model.enums.OrganType;
import com.bralevel.szpitale.model.enums.RoleStatus;
import com.bralevel.szpitale.model.enums.RoleType;
import com.bralevel.szpitale.model.enums.SupervisoryBodyType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class CanonicalRoundTripTest {

    /**
     * JUnit creates this directory for each test and deletes it afterwards; it serves as the input
     * directory passed to the reader.
     */
    @TempDir
    Path tempDir;

    @Test
    void write_thenRead_yieldsEqualDataset() throws Exception {
        // Create test data
        Hospital hospital = new Hospital(
            "hosp:podlaskie:usk-bialystok",
            "Uniwersytecki Szpital Kliniczny w Białymstoku",
            "USK",
            "Białystok",
            "podlaskie",
            LegalForm.SPZOZ,
            "Uniwersytet Medyczny",
            SupervisoryBodyType.RADA_SPOLECZNA,
            null,
            null,
            "https://uskwb.pl",
            List.of("https://uskwb.pl/dyrekcja")
        );

        // The person's id is repeated in the affiliation and role below, and the role's first
        // field repeats the hospital id, so these strings link the records together.
        Person person = new Person(
            "person:jan-kowalski",
            "Jan Kowalski",
            "Dyrektor Naczelny",
            List.of("prof."),
            List.of("https://uskwb.pl/dyrekcja")
        );

        Affiliation affiliation = new Affiliation(
            "person:jan-kowalski",
            AffiliationType.PARTIA,
            "Koalicja Obywatelska",
            ConfidenceLevel.POTWIERDZONA,
            "PO",
            List.of("https://uskwb.pl/dyrekcja")
        );

        Role role = new Role(
            "hosp:podlaskie:usk-bialystok",
            "person:jan-kowalski",
            RoleType.DYREKTOR,
            "Dyrektor Naczelny",
            OrganType.DYREKCJA,
            RoleStatus.AKTUALNY,
            null,
            null,
            null,
            List.of("https://uskwb.pl/dyrekcja")
        );

        // generatedAt comes from LocalDateTime.now() and is never asserted, so its exact round
        // trip is not checked.
        CanonicalDataset original = new CanonicalDataset(
            "1.0",
            "podlaskie",
            LocalDateTime.now(),
            List.of(hospital),
            List.of(person),
            List.of(affiliation),
            List.of(role),
            List.of() // no mandates
        );

        // Write to temp file
        Path canonicalDir = tempDir.resolve("canonical");
        // The file must sit in the canonical subfolder, because the reader resolves that name
        // under its input directory.
        Files.createDirectories(canonicalDir);

        ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(new JavaTimeModule());
        // Dates are written as ISO-8601 text rather than numeric timestamps.
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        mapper.writerWithDefaultPrettyPrinter().writeValue(
            canonicalDir.resolve("podlaskie.json").toFile(),
            original
        );

        // Read back
        CanonicalReader reader = new CanonicalReader();
        // The file name podlaskie.json has the base name podlaskie, which readSingle matches
        // ignoring case; null here would mean the file was missing or failed to parse.
        CanonicalDataset readBack = reader.readSingle(tempDir, "podlaskie");

        // Assert equality of the key fields
        assertNotNull(readBack);
        assertEquals(original.schemaVersion(), readBack.schemaVersion());
        assertEquals(original.voivodeship(), readBack.voivodeship());
        // Only counts, ids, names and roleType are compared, not whole records, so other fields
        // such as URLs or the remaining enums could differ without failing the test.
        assertEquals(1, readBack.hospitals().size());
        assertEquals(hospital.id(), readBack.hospitals().get(0).id());
        assertEquals(hospital.name(), readBack.hospitals().get(0).name());

        assertEquals(1, readBack.people().size());
        assertEquals(person.id(), readBack.people().get(0).id());
        assertEquals(person.fullName(), readBack.people().get(0).fullName());

        assertEquals(1, readBack.affiliations().size());
        assertEquals(affiliation.name(), readBack.affiliations().get(0).name());

        assertEquals(1, readBack.roles().size());
        assertEquals(role.hospitalId(), readBack.roles().get(0).hospitalId());
        assertEquals(role.roleType(), readBack.roles().get(0).roleType());
    }
}
