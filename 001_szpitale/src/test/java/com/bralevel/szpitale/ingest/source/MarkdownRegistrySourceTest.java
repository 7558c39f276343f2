/*
 * Tests MarkdownRegistrySource by placing research markdown named research-test.md in a temporary
 * directory and checking the RawHospitalRecord list that fetch returns. The source is built from
 * that directory and the name "test". The cases cover a bundled fixture, an inline HTML table
 * where one row lacks a link, and a directory that does not exist.
 */
package com.bralevel.szpitale.ingest.source;

import com.bralevel.szpitale.model.RawHospitalRecord;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MarkdownRegistrySourceTest {

    @Test
    void fetch_fromFileResource_returnsRecord() throws Exception {
        // The fixture is copied out of the classpath so that the source reads it from the
        // directory it is given.
        URI uri = getClass().getResource("/fixtures/research-test.md").toURI();
        Path tempDir = Files.createTempDirectory("markdown-test");
        Files.copy(Path.of(uri), tempDir.resolve("research-test.md"));

        MarkdownRegistrySource source = new MarkdownRegistrySource(tempDir, "test");
        List<RawHospitalRecord> records = source.fetch();

        // Only lower bounds are asserted, so the test keeps passing if the fixture gains more
        // hospitals or people.
        assertTrue(records.size() >= 1, "Should parse at least one hospital record, got: " + records.size());

        RawHospitalRecord record = records.get(0);
        assertNotNull(record.hospitalName());
        assertFalse(record.hospitalName().isEmpty());

        assertNotNull(record.persons());
        assertTrue(record.persons().size() >= 1, "Should have at least one person entry, got: " + record.persons().size());

        RawHospitalRecord.RawPersonEntry person = record.persons().get(0);
        // The fixture's first person must have exactly this name and carry a non-empty source URL.
        assertEquals("Jan Kowalski", person.fullName());
        assertFalse(person.sourceUrl().isEmpty());
    }

    @Test
    void fetch_rowWithoutUrl_flaggedOrSkipped() throws Exception {
        Path tempDir = Files.createTempDirectory("markdown-test");
        // The table header has four columns, and the fourth cell holds the source URL; the first
        // data row has marker text there instead of a link.
        Files.writeString(tempDir.resolve("research-test.md"), """
                ## 1. Test Hospital 2

                <table>
                <tr><th>Funkcja</th><th>Imię i nazwisko</th><th>A</th><th>B</th></tr>
                <tr><td>Dyrektor</td><td>Anna Nowak</td><td>brak danych</td><td>BRAK_DANYSCH</td></tr>
                <tr><td>Z-ca</td><td>Piotr Wiśniewski</td><td>PO</td><td>https://szpital.pl/zca</td></tr>
                </table>
                """, StandardCharsets.UTF_8);

        MarkdownRegistrySource source = new MarkdownRegistrySource(tempDir, "test");
        List<RawHospitalRecord> records = source.fetch();

        assertTrue(records.size() >= 1, "Should parse at least one hospital record");
        RawHospitalRecord record = records.get(0);
        int personCount = record.persons() == null ? 0 : record.persons().size();
        assertTrue(personCount >= 2, "Should have at least 2 person entries, got: " + personCount);

        RawHospitalRecord.RawPersonEntry person = record.persons().get(0);
        // A row without a link passes if its URL is empty or contains "BRAK" or "brak", so either
        // blanking the value or keeping the marker is accepted.
        assertTrue(person.sourceUrl().isEmpty() || person.sourceUrl().contains("BRAK") || person.sourceUrl().contains("brak"),
                "Person without URL should be flagged, got: " + person.sourceUrl());

        RawHospitalRecord.RawPersonEntry person2 = record.persons().get(1);
        // Rows must stay in table order, and a real link must pass through unchanged.
        assertEquals("https://szpital.pl/zca", person2.sourceUrl());
    }

    @Test
    void fetch_noFile_returnsEmpty() {
        // A timestamped path under /tmp that is never created; fetch must return an empty list
        // rather than throw.
        Path tempDir = Path.of("/tmp/nonexistent-markdown-test-" + System.currentTimeMillis());
        MarkdownRegistrySource source = new MarkdownRegistrySource(tempDir, "nonexistent");

        List<RawHospitalRecord> records = source.fetch();
        assertTrue(records.isEmpty(), "Should return empty when no research file found");
    }
}
