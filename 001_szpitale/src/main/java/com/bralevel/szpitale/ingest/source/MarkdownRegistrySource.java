/*
 * Parses one research markdown file into RawHospitalRecord objects in a single pass over its
 * lines. fetch keeps the hospital being read as local state (name, fields, person rows, organ
 * subheading, column layout). It flushes that state through toRecord at the next ## heading or at
 * the end of the file. Data rows are read through the layout that columns builds from the latest
 * header row.
 */
package com.bralevel.szpitale.ingest.source;

import com.bralevel.szpitale.model.RawHospitalRecord;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the hospitals of one voivodeship from {@code research-<name>.md}: a {@code ## } heading per
 * hospital, {@code - Key: value} lines for its fields, {@code ### } organ subheadings and HTML
 * tables of persons, one {@code <tr>} per line.
 */
public class MarkdownRegistrySource {

    /**
     * Group 1 is the cell kind, h or d, and group 2 its text. The backreference makes the closing
     * tag match the opening one, and the lazy match keeps several cells on one line apart.
     */
    private static final Pattern CELL = Pattern.compile("<t([hd])>(.*?)</t\\1>");
    /**
     * The key stops at the first colon, so "- Strona: a:b" gives key "Strona" and value "a:b".
     */
    private static final Pattern FIELD = Pattern.compile("^-\\s*([^:]+):\\s*(.*)$");

    private final Path dir;
    private final String name;

    public MarkdownRegistrySource(Path dir, String name) {
        this.dir = dir;
        this.name = name;
    }

    /**
     * A missing or unreadable file is reported on stderr and gives an empty list.
     */
    public List<RawHospitalRecord> fetch() {
        Path file = dir.resolve("research-" + name + ".md");
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("Error reading research file " + file + ": " + e);
            return new ArrayList<>();
        }

        List<RawHospitalRecord> records = new ArrayList<>();
        String hospitalName = null;
        Map<String, String> fields = new HashMap<>();
        List<RawHospitalRecord.RawPersonEntry> persons = new ArrayList<>();
        // Organ subheading in force: rows below a ### line carry it until the next ### or ##
        // heading.
        String organ = null;
        // Column index of each person field, taken from the table's header row.
        Map<String, Integer> columns = new HashMap<>();

        for (String rawLine : lines) {
            String line = rawLine.trim();
            Matcher field = FIELD.matcher(line);
            if (line.startsWith("### ")) {
                organ = line.substring(4).trim();
            } else if (line.startsWith("## ")) {
                // Flushes the previous hospital before starting the next. Fields and rows before
                // the first ## heading are not stored, since hospitalName is still null.
                if (hospitalName != null) records.add(toRecord(hospitalName, fields, persons));
                // Drops a leading list number, so "## 3. Szpital X" gives "Szpital X".
                hospitalName = line.substring(3).trim().replaceFirst("^\\d+\\.\\s*", "");
                // New containers per hospital, so earlier records keep their own map and list; a
                // repeated field key keeps its last value.
                fields = new HashMap<>();
                persons = new ArrayList<>();
                organ = null;
            } else if (hospitalName != null && field.matches()) {
                fields.put(field.group(1).trim(), field.group(2).trim());
            } else if (hospitalName != null && line.contains("<tr>")) {
                List<String> cells = new ArrayList<>();
                Matcher cell = CELL.matcher(line);
                // After the loop this holds the kind of the last cell, so a row counts as a header
                // when that cell is a th.
                boolean header = false;
                while (cell.find()) {
                    header = cell.group(1).equals("h");
                    cells.add(cell.group(2).trim());
                }
                if (header) {
                    // This layout applies to every later data row of the file, across hospitals,
                    // until another header row replaces it.
                    columns = columns(cells);
                } else if (!cells.isEmpty()) {
                    persons.add(new RawHospitalRecord.RawPersonEntry(
                            cell(cells, columns, "name"),
                            cell(cells, columns, "function"),
                            cell(cells, columns, "function"),
                            organ,
                            cell(cells, columns, "status"),
                            cell(cells, columns, "party"),
                            cell(cells, columns, "confidence"),
                            cell(cells, columns, "source")));
                }
            }
        }
        // The last hospital has no heading after it, so it is flushed here.
        if (hospitalName != null) records.add(toRecord(hospitalName, fields, persons));
        return records;
    }

    /**
     * A known header names its column; any other header goes by its place: first function,
     * second name, third party, last source URL.
     */
    private Map<String, Integer> columns(List<String> headers) {
        Map<String, Integer> columns = new HashMap<>();
        for (int i = 0; i < headers.size(); i++) {
            // Example: headers Stanowisko, Osoba, Partia, Uwagi, Link give function 0, name 1,
            // party 2 and source 4, while index 3 maps to nothing.
            String key = switch (headers.get(i)) {
                case "Funkcja" -> "function";
                case "Imię i nazwisko" -> "name";
                case "Przynależność" -> "party";
                case "Pewność" -> "confidence";
                case "Status" -> "status";
                case "Źródło" -> "source";
                default -> i == 0 ? "function" : i == 1 ? "name" : i == 2 ? "party"
                        : i == headers.size() - 1 ? "source" : null;
            };
            // The first column to claim a key keeps it: in Funkcja, X, Funkcja the function stays
            // at column 0.
            if (key != null) columns.putIfAbsent(key, i);
        }
        return columns;
    }

    /** An absent column or cell reads as empty text. */
    private String cell(List<String> cells, Map<String, Integer> columns, String key) {
        Integer index = columns.get(key);
        // A row shorter than the header also gives empty text rather than an exception.
        return index != null && index < cells.size() ? cells.get(index) : "";
    }

    private RawHospitalRecord toRecord(String hospitalName, Map<String, String> fields,
                                       List<RawHospitalRecord.RawPersonEntry> persons) {
        // Field keys absent from the file give null, unlike absent cells, which give empty text.
        return new RawHospitalRecord(
                hospitalName,
                fields.get("Skrót"),
                fields.get("Miasto"),
                fields.get("Forma prawna"),
                fields.get("Organ założycielski"),
                fields.get("Organ nadzorczy"),
                fields.get("NIP"),
                fields.get("KRS"),
                fields.get("Strona"),
                persons);
    }
}
