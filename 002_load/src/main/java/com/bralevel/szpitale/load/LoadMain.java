/*
 * Command-line entry for loading. It reads the canonical datasets for one voivodeship or all of
 * them and opens a Neo4j driver from environment settings. It then creates the constraints before
 * merging the data and prints the totals. Exit code 2 means a wrong argument count, and 1 means no
 * datasets.
 */
package com.bralevel.szpitale.load;

import com.bralevel.szpitale.ingest.IngestResults;
import com.bralevel.szpitale.model.CanonicalDataset;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;

/**
 * Loads {@code <dataDir>/canonical/<voivodeship>.json}, or every file for "all", into the Neo4j
 * at NEO4J_URI.
 */
public class LoadMain {

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("Usage: LoadMain <dataDir> <voivodeship|all>");
            System.exit(2);
        }
        // An empty result stops the program here, before any connection to the database is opened.
        List<CanonicalDataset> datasets = new CanonicalReader().readAll(Path.of(args[0]), args[1]);
        if (datasets.isEmpty()) {
            System.err.println("No canonical datasets for " + args[1] + " in " + args[0] + "; nothing loaded.");
            System.exit(1);
        }
        // NEO4J_URI, NEO4J_USER and NEO4J_PASSWORD each fall back to a built-in default when
        // unset.
        String uri = System.getenv().getOrDefault("NEO4J_URI", "bolt://localhost:7687");
        String user = System.getenv().getOrDefault("NEO4J_USER", "neo4j");
        String password = System.getenv().getOrDefault("NEO4J_PASSWORD", "password");
        try (Driver driver = GraphDatabase.driver(uri, AuthTokens.basic(user, password))) {
            new GraphSchema(driver).createConstraints();
            IngestResults results = new GraphLoader(driver).load(datasets);
            System.out.println("Loaded " + datasets.size() + " datasets into " + uri + ": " + results);
        }
    }
}
