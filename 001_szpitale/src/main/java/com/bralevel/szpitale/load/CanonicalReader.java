/*
 * Loads canonical JSON datasets from the canonical subfolder of an input directory, keeping every
 * file or only the one named after a voivodeship. readSingle reuses readAll and keeps its first
 * result.
 */
package com.bralevel.szpitale.load;

import com.bralevel.szpitale.model.CanonicalDataset;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class CanonicalReader {

    private final ObjectMapper objectMapper;

    public CanonicalReader() {
        this.objectMapper = new ObjectMapper();
        // Needed so the LocalDateTime generatedAt field can be deserialized.
        this.objectMapper.registerModule(new JavaTimeModule());
    }

    public List<CanonicalDataset> readAll(Path inputDir, String voivodeship) throws IOException {
        List<CanonicalDataset> datasets = new ArrayList<>();
        Path canonicalDir = inputDir.resolve("canonical").toAbsolutePath().normalize();

        // A missing folder is reported on stderr and gives an empty list, not an exception.
        if (!Files.exists(canonicalDir)) {
            System.err.println("Error: canonical directory not found: " + canonicalDir);
            return datasets;
        }

        try (Stream<Path> paths = Files.list(canonicalDir)) {
            paths
                .filter(p -> p.getFileName().toString().endsWith(".json"))
                .filter(p -> {
                    // Matching ignores case: "all" keeps every .json file, and Podlaskie.json
                    // matches "podlaskie".
                    if ("all".equalsIgnoreCase(voivodeship)) return true;
                    String base = p.getFileName().toString().replace(".json", "");
                    return base.equalsIgnoreCase(voivodeship);
                })
                .forEach(p -> {
                    try {
                        CanonicalDataset ds = objectMapper.readValue(p.toFile(), CanonicalDataset.class);
                        datasets.add(ds);
                    } catch (IOException e) {
                        // A file that fails to parse is logged and skipped, so fewer datasets than
                        // matching files may come back.
                        System.err.println("Error reading " + p + ": " + e.getMessage());
                    }
                });
        }

        return datasets;
    }

    /**
     * Returns null when nothing matches; with "all", which dataset comes first follows Files.list
     * order, which is unspecified.
     */
    public CanonicalDataset readSingle(Path inputDir, String voivodeship) throws IOException {
        return readAll(inputDir, voivodeship).stream()
            .findFirst()
            .orElse(null);
    }
}
