package com.bralevel.szpitale.load;

import com.bralevel.szpitale.ingest.IngestResults;
import com.bralevel.szpitale.ingest.normalize.Deduplicator;
import com.bralevel.szpitale.model.Affiliation;
import com.bralevel.szpitale.model.CanonicalDataset;
import com.bralevel.szpitale.model.Hospital;
import com.bralevel.szpitale.model.Mandate;
import com.bralevel.szpitale.model.Person;
import com.bralevel.szpitale.model.Role;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.neo4j.driver.Driver;
import org.neo4j.driver.Session;
import org.neo4j.driver.TransactionContext;

/**
 * Merges canonical datasets into the graph by their keys, so loading the same data again adds
 * nothing.
 */
public class GraphLoader {

    private static final String MERGE_HOSPITAL =
            "MERGE (h:Hospital {id: $id}) SET h += $props";
    private static final String MERGE_PERSON =
            "MERGE (p:Person {id: $id}) SET p += $props";
    private static final String MERGE_ROLE =
            "MATCH (p:Person {id: $personId}), (h:Hospital {id: $hospitalId}) "
            + "MERGE (p)-[r:HOLDS_ROLE {roleType: $roleType, function: $function}]->(h) SET r += $props";
    private static final String MERGE_AFFILIATION =
            "MATCH (p:Person {id: $personId}) MERGE (party:Party {name: $name}) "
            + "MERGE (p)-[a:AFFILIATED_WITH]->(party) SET a += $props";
    private static final String MERGE_MANDATE =
            "MATCH (p:Person {id: $personId}) MERGE (b:Body {name: $body}) "
            + "MERGE (p)-[m:HOLDS_MANDATE {term: $term}]->(b) SET m += $props";

    private final Driver driver;
    private final Deduplicator deduplicator = new Deduplicator();
    /** Turns a record into a parameter map: enums become their names, dates ISO text. */
    private final ObjectMapper objectMapper = new ObjectMapper()
            .registerModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    public GraphLoader(Driver driver) {
        this.driver = driver;
    }

    /**
     * Loads all datasets in one transaction. People of every dataset go through the
     * Deduplicator first, so a person in two hospitals is one node with all source URLs.
     */
    public IngestResults load(List<CanonicalDataset> datasets) {
        List<Person> people = deduplicator.deduplicate(
                datasets.stream().flatMap(d -> d.people().stream()).toList());
        List<Hospital> hospitals = datasets.stream().flatMap(d -> d.hospitals().stream()).toList();
        List<Role> roles = datasets.stream().flatMap(d -> d.roles().stream()).toList();
        List<Affiliation> affiliations = datasets.stream().flatMap(d -> d.affiliations().stream()).toList();
        List<Mandate> mandates = datasets.stream().flatMap(d -> d.mandates().stream()).toList();

        try (Session session = driver.session()) {
            session.executeWriteWithoutResult(tx -> {
                hospitals.forEach(h -> run(tx, MERGE_HOSPITAL, h));
                people.forEach(p -> run(tx, MERGE_PERSON, p));
                roles.forEach(r -> run(tx, MERGE_ROLE, r));
                affiliations.forEach(a -> run(tx, MERGE_AFFILIATION, a));
                mandates.forEach(m -> run(tx, MERGE_MANDATE, m));
            });
        }

        IngestResults results = new IngestResults();
        results.addHospitals(hospitals.size());
        results.addPeople(people.size());
        results.addRoles(roles.size());
        results.addAffiliations(affiliations.size());
        return results;
    }

    /** Every field of the record is a parameter by its own name, and all of them are $props. */
    private void run(TransactionContext tx, String cypher, Object record) {
        Map<String, Object> props = objectMapper.convertValue(record, new TypeReference<>() { });
        Map<String, Object> parameters = new HashMap<>(props);
        parameters.put("props", props);
        tx.run(cypher, parameters).consume();
    }
}
