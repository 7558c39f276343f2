/*
 * Integration tests that load canonical datasets into an in-process Neo4j through GraphSchema and
 * GraphLoader, then check the stored graph with Cypher counts. Each test calls createConstraints
 * before writing. The server and driver are shared for the whole class, so nodes from one test
 * remain visible to the others. The tests stay apart only because each uses its own hospital and
 * person ids.
 */
package com.bralevel.szpitale.load;

import com.bralevel.szpitale.model.CanonicalDataset;
import com.bralevel.szpitale.model.Hospital;
import com.bralevel.szpitale.model.Person;
import com.bralevel.szpitale.model.Role;
import com.bralevel.szpitale.model.enums.LegalForm;
import com.bralevel.szpitale.model.enums.OrganType;
import com.bralevel.szpitale.model.enums.RoleStatus;
import com.bralevel.szpitale.model.enums.RoleType;
import com.bralevel.szpitale.model.enums.SupervisoryBodyType;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;
import org.neo4j.driver.Session;
import org.neo4j.harness.Neo4j;
import org.neo4j.harness.Neo4jBuilders;

/**
 * Integration test against a real Neo4j 5 started in-process; the server and driver are static, so
 * all tests share one database for the whole class.
 */
class GraphLoaderIT {

    /**
     * Assigned in setup and closed in teardown; both stay null if setup fails before assigning
     * them.
     */
    private static Neo4j neo4j;
    private static Driver driver;

    @BeforeAll
    static void setup() {
        // The in-process server runs without authentication, so it accepts these credentials.
        neo4j = Neo4jBuilders.newInProcessBuilder().withDisabledServer().build();
        // The driver talks to the embedded database through its Bolt URI, so queries travel the
        // same path a remote client's would.
        driver = GraphDatabase.driver(neo4j.boltURI(),
                AuthTokens.basic("neo4j", "password"));
    }

    @AfterAll
    static void teardown() {
        // The null checks let teardown run after a failed setup without throwing a
        // NullPointerException that would hide the setup error.
        if (driver != null) {
            // The driver is closed before the server so its connections end while the server is
            // still up.
            driver.close();
        }
        if (neo4j != null) {
            neo4j.close();
        }
    }

    // ---- Tests ----

    @Test
    void load_twice_isIdempotent() {
        GraphSchema schema = new GraphSchema(driver);
        // Every test calls createConstraints on the same shared database, so it has to succeed when
        // the constraints already exist.
        schema.createConstraints();

        // Build minimal dataset
        Hospital hospital = new Hospital(
                "hosp:test:test-szpital", "Test Szpital", "TS", "TestCity", "test",
                LegalForm.SPZOZ, "Tester", SupervisoryBodyType.RADA_SPOLECZNA,
                null, null, "https://test.pl", List.of("https://test.pl")
        );
        // The person has an empty list and one source URL, which is enough for the loader to
        // create a Person node.
        Person person = new Person(
                "person:test-osoba", "Test Osoba", "Dyrektor",
                List.of(), List.of("https://test.pl")
        );
        // The single role ties the hospital and person by their ids, so loading it should create
        // the relationship counted below. The remaining lists are empty.
        CanonicalDataset dataset = new CanonicalDataset(
                "1.0", "test", LocalDateTime.now(),
                List.of(hospital),
                List.of(person),
                List.of(),
                List.of(new Role("hosp:test:test-szpital", "person:test-osoba",
                        RoleType.DYREKTOR, "Dyrektor", OrganType.DYREKCJA, RoleStatus.AKTUALNY,
                        null, null, null, List.of("https://test.pl"))),
                List.of()
        );

        // Load twice
        GraphLoader loader = new GraphLoader(driver);
        loader.load(List.of(dataset));
        // On the second load, existing nodes and relationships must be matched rather than created
        // again; any extra creation raises one of the counts above 1.
        loader.load(List.of(dataset)); // second load should be idempotent

        // Verify no duplicates
        try (Session session = driver.session()) {
            String cypher = "MATCH (h:Hospital {id: \"hosp:test:test-szpital\"}) RETURN count(h) AS cnt";
            // count() returns an integer, read with asInt and widened to long to compare against
            // 1L.
            long hospitalCount = session.run(cypher).single().get("cnt").asInt();
            Assertions.assertEquals(1L, hospitalCount, "Should have exactly 1 hospital node after double load");

            cypher = "MATCH (p:Person {id: \"person:test-osoba\"}) RETURN count(p) AS cnt";
            long personCount = session.run(cypher).single().get("cnt").asInt();
            Assertions.assertEquals(1L, personCount, "Should have exactly 1 person node after double load");

            // Any relationship type is counted, so a duplicated role of any kind fails this check.
            cypher = "MATCH (:Person {id: \"person:test-osoba\"})-[r]->(:Hospital {id: \"hosp:test:test-szpital\"}) RETURN count(r) AS cnt";
            long roleCount = session.run(cypher).single().get("cnt").asInt();
            Assertions.assertEquals(1L, roleCount, "Should have exactly 1 role relationship after double load");
        }
    }

    @Test
    void load_personInTwoHospitals_isOneNodeWithAllUrls() {
        new GraphSchema(driver).createConstraints();
        // Both datasets use the same person id but different hospitals and URLs, and are passed to
        // a single load call.
        new GraphLoader(driver).load(List.of(
                dedupDataset("a", "https://a.pl"), dedupDataset("b", "https://b.pl")));

        try (Session session = driver.session()) {
            // p.sourceUrls is a grouping key here, so two person nodes with different URL lists
            // would yield two rows, and single() would throw.
            var person = session.run("MATCH (p:Person {id: \"person:wspolna-osoba\"})-[r:HOLDS_ROLE]->() "
                    + "RETURN count(DISTINCT p) AS people, count(r) AS roles, p.sourceUrls AS urls").single();
            Assertions.assertEquals(1, person.get("people").asInt());
            Assertions.assertEquals(2, person.get("roles").asInt());
            // Comparing as sets ignores the order in which the URLs were stored.
            Assertions.assertEquals(Set.of("https://a.pl", "https://b.pl"), Set.copyOf(person.get("urls").asList()));
        }
    }

    /**
     * For "a" this builds hospital "hosp:a:szpital" and links the shared person to it with one
     * role; the given URL is the only source everywhere.
     */
    private static CanonicalDataset dedupDataset(String voivodeship, String url) {
        String hospitalId = "hosp:" + voivodeship + ":szpital";
        return new CanonicalDataset("1.0", voivodeship, LocalDateTime.now(),
                List.of(new Hospital(hospitalId, "Szpital", null, null, voivodeship, LegalForm.SPZOZ, null,
                        SupervisoryBodyType.RADA_SPOLECZNA, null, null, null, List.of(url))),
                List.of(new Person("person:wspolna-osoba", "Wspólna Osoba", "Członek", List.of(), List.of(url))),
                List.of(),
                List.of(new Role(hospitalId, "person:wspolna-osoba", RoleType.CZLONEK_ORGANU_NADZORCZEGO, "Członek",
                        OrganType.RADA_SPOLECZNA, RoleStatus.AKTUALNY, null, null, null, List.of(url))),
                List.of());
    }

    @Test
    void schema_constraints_created() {
        GraphSchema schema = new GraphSchema(driver);
        schema.createConstraints();

        // Verify constraint exists by attempting to create duplicate — should throw
        try (Session session = driver.session()) {
            // Create a test node
            session.run("CREATE (h:Hospital {id: \"cons-test\"})");
            // Try to create a duplicate — should fail with constraint violation
            try {
                // If the unique constraint exists, this second CREATE with the same id is
                // rejected.
                session.run("CREATE (h:Hospital {id: \"cons-test\"})");
                // fail throws an AssertionError, which is not an Exception, so the catch below
                // does not swallow it.
                Assertions.fail("Should have thrown due to unique constraint");
            } catch (Exception e) {
                // Expected — constraint violation
                Assertions.assertTrue(e.getMessage().contains("constraint") || e.getMessage().contains("already exists") || e.getMessage().contains("UniqueProperties"));
            }
        }
    }
}
