/*
 * Creates one uniqueness constraint per node key that GraphLoader merges on: Hospital and Person
 * ids, Party and Body names. Each statement uses IF NOT EXISTS, so a repeat run does not fail on
 * existing constraints.
 */
package com.bralevel.szpitale.load;

import org.neo4j.driver.Driver;
import org.neo4j.driver.Session;

/**
 * Unique keys of the nodes that GraphLoader merges. Safe to run again on the same database.
 */
public class GraphSchema {

    private static final String[] CONSTRAINTS = {
        "CREATE CONSTRAINT hospital_id IF NOT EXISTS FOR (h:Hospital) REQUIRE h.id IS UNIQUE",
        "CREATE CONSTRAINT person_id IF NOT EXISTS FOR (p:Person) REQUIRE p.id IS UNIQUE",
        "CREATE CONSTRAINT party_name IF NOT EXISTS FOR (p:Party) REQUIRE p.name IS UNIQUE",
        "CREATE CONSTRAINT body_name IF NOT EXISTS FOR (b:Body) REQUIRE b.name IS UNIQUE"
    };

    private final Driver driver;

    public GraphSchema(Driver driver) {
        this.driver = driver;
    }

    public void createConstraints() {
        try (Session session = driver.session()) {
            for (String constraint : CONSTRAINTS) {
                // consume waits for each statement to finish before the next one runs.
                session.run(constraint).consume();
            }
        }
    }
}
