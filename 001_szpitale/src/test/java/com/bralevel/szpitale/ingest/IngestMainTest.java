/*
 * End-to-end check of the ingest step. It runs IngestMain.main on the research file in the
 * fixtures resource folder for voivodeship "test", writing into a JUnit temporary directory. It
 * then reads canonical/test.json back with CanonicalReader and asserts hospitals, people, roles
 * and affiliations, including their order.
 */
package com.bralevel.szpitale.ingest;

import com.bralevel.szpitale.load.CanonicalReader;
import com.bralevel.szpitale.model.Affiliation;
import com.bralevel.szpitale.model.CanonicalDataset;
import com.bralevel.szpitale.model.Person;
import com.bralevel.szpitale.model.Role;
import com.bralevel.szpitale.model.enums.AffiliationType;
import com.bralevel.szpitale.model.enums.OrganType;
import com.bralevel.szpitale.model.enums.RoleStatus;
import com.bralevel.szpitale.model.enums.RoleType;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The fixture through IngestMain into canonical/test.json, read back with CanonicalReader.
 */
class IngestMainTest {

    @TempDir
    Path outputDir;

    @Test
    void main_researchFile_writesCanonicalDataset() throws Exception {
        // Resolves the folder from the test classpath; the file inside must be named
        // research-test.md to match the voivodeship argument.
        Path researchDir = Path.of(getClass().getResource("/fixtures").toURI());
        // main calls System.exit on bad arguments or no records, which would end the test JVM, so
        // the fixture must yield records.
        IngestMain.main(new String[] {researchDir.toString(), "test", outputDir.toString()});

        CanonicalDataset dataset = new CanonicalReader().readSingle(outputDir, "test");

        assertEquals(2, dataset.hospitals().size());
        // Hospital order follows the ## headings, so index 0 is the first hospital in the file.
        assertEquals("SWT", dataset.hospitals().get(0).shortName());
        // The "brak danych" row is skipped; Anna Nowak stands once per hospital.
        assertEquals(List.of("person:jan-kowalski", "person:dr-n-med-ewa-zielinska", "person:anna-nowak",
                "person:anna-nowak", "person:piotr-lis"), dataset.people().stream().map(Person::id).toList());
        assertEquals(5, dataset.roles().size());
        // A deputy chair is not a deputy director.
        assertEquals(RoleType.Z_CA_PRZEWODNICZACEGO, dataset.roles().get(4).roleType());

        // The expected id still carries the titles, while fullName drops them and titles lists
        // them separately.
        Person deputy = dataset.people().get(1);
        assertEquals("Ewa Zielińska", deputy.fullName());
        // Titles come back in the order they lead the name, each in its TITLES spelling.
        assertEquals(List.of("dr", "n. med."), deputy.titles());
        Role deputyRole = dataset.roles().get(1);
        assertEquals(RoleType.ZASTEPCA_DYREKTORA, deputyRole.roleType());
        assertEquals(OrganType.DYREKCJA, deputyRole.organ());
        assertEquals(RoleStatus.PELNIACY_OBOWIAZKI, deputyRole.status());
        // One role per hospital, listed in hospital order.
        assertEquals(List.of("hosp:test:szpital-wojewodzki-w-testowie", "hosp:test:szpital-miejski-w-testowie"),
                dataset.roles().stream().filter(r -> r.personId().equals("person:anna-nowak"))
                        .map(Role::hospitalId).toList());

        // "bezpartyjna" and an empty cell give no affiliation.
        assertEquals(2, dataset.affiliations().size());
        Affiliation alias = dataset.affiliations().get(0);
        assertEquals("Koalicja Obywatelska", alias.name());
        // The note keeps the party text as written, with PO, while the name is canonical.
        assertEquals("historycznie: PO (historycznie)", alias.note());
        assertEquals(AffiliationType.KWW_LOKALNY, dataset.affiliations().get(1).type());
    }
}
