/*
 * Command-line entry for one voivodeship. It parses the research markdown into raw hospital
 * records and hands them to CanonicalWriter together with a fresh IngestResults for it to fill. It
 * then prints the totals and the normalized output path. Exit code 2 means a wrong argument count,
 * and 1 means no records.
 */
package com.bralevel.szpitale.ingest;

import com.bralevel.szpitale.ingest.source.MarkdownRegistrySource;
import com.bralevel.szpitale.model.RawHospitalRecord;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/**
 * Turns {@code <researchDir>/research-<voivodeship>.md} into
 * {@code <outputDir>/canonical/<voivodeship>.json}.
 */
public class IngestMain {

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("Usage: IngestMain <researchDir> <voivodeship> <outputDir>");
            System.exit(2);
        }
        String voivodeship = args[1];
        List<RawHospitalRecord> records = new MarkdownRegistrySource(Path.of(args[0]), voivodeship).fetch();
        // A missing or unreadable research file also ends here, because fetch reports it and
        // returns an empty list, so nothing is written.
        if (records.isEmpty()) {
            System.err.println("No hospital records for " + voivodeship + " in " + args[0] + "; nothing written.");
            System.exit(1);
        }
        IngestResults results = new IngestResults();
        Path outputDir = Path.of(args[2]);
        new CanonicalWriter().write(outputDir, records, voivodeship, results);
        System.out.println("Ingested " + results + " into "
                + outputDir.resolve("canonical").resolve(voivodeship + ".json").normalize());
    }
}
