/*
 * Turns one voivodeship's raw hospital records into a canonical dataset of hospitals, people,
 * roles and party affiliations, and writes it as pretty-printed JSON to
 * canonical/<voivodeship>.json under the output directory. Each raw record is handled on its own:
 * a Hospital is built first, then its person entries are walked to collect people, a role per kept
 * entry and an affiliation where party text is present. People are merged only within one record,
 * so the same person id can appear more than once across hospitals in the written list. The
 * private parse helpers map free Polish text to enums by substring tests, falling back to a
 * default when nothing matches. Counts of what was written are then passed to the caller's
 * IngestResults.
 */
package com.bralevel.szpitale.ingest;

import com.bralevel.szpitale.ingest.normalize.NameNormalizer;
import com.bralevel.szpitale.ingest.normalize.PartyNormalizer;
import com.bralevel.szpitale.model.Affiliation;
import com.bralevel.szpitale.model.CanonicalDataset;
import com.bralevel.szpitale.model.Hospital;
import com.bralevel.szpitale.model.Person;
import com.bralevel.szpitale.model.RawHospitalRecord;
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

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Writes the canonical hospitals JSON file.
 */
public class CanonicalWriter {

    /**
     * Configured once in the constructor and reused for every write call.
     */
    private final ObjectMapper objectMapper;
    private final NameNormalizer nameNormalizer;
    private final PartyNormalizer partyNormalizer;

    public CanonicalWriter() {
        this.objectMapper = new ObjectMapper();
        this.nameNormalizer = new NameNormalizer();
        this.partyNormalizer = new PartyNormalizer();
        // The Java time module is needed to serialize the dataset's LocalDateTime, and turning off
        // timestamps makes it an ISO-8601 string rather than a numeric array.
        this.objectMapper.registerModule(new JavaTimeModule());
        this.objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
    }

    /**
     * Write canonical JSON file for a voivodeship.
     */
    public void write(Path outputDir, List<RawHospitalRecord> rawRecords,
                      String voivodeship, IngestResults results) throws IOException {
        // normalize() collapses "." and ".." segments, and createDirectories does nothing if the
        // directory already exists.
        Path canonicalDir = outputDir.resolve("canonical").normalize();
        Files.createDirectories(canonicalDir);

        // Build canonical dataset
        List<Hospital> hospitals = new ArrayList<>();
        List<Person> people = new ArrayList<>();
        List<Role> roles = new ArrayList<>();
        List<Affiliation> affiliations = new ArrayList<>();

        // peopleMap and personUrlsMap are created inside this loop, so merging by person id never
        // crosses from one hospital record to another.
        for (RawHospitalRecord raw : rawRecords) {
            // Build hospital
            String hospitalId = nameNormalizer.makeHospitalId(voivodeship, raw.hospitalName());

            // Hospital source URLs are the unique source URLs of its person entries
            Hospital hospital = new Hospital(
                    hospitalId,
                    raw.hospitalName(),
                    raw.shortName(),
                    raw.city(),
                    voivodeship,
                    parseLegalForm(raw.legalForm()),
                    raw.foundingBody(),
                    parseSupervisoryBodyType(raw.supervisoryBodyType()),
                    raw.nip(),
                    raw.krs(),
                    raw.website(),
                    extractUniqueUrls(raw.persons())
            );
            hospitals.add(hospital);

            // Extract persons, roles, affiliations
            Map<String, Person> peopleMap = new LinkedHashMap<>();
            Map<String, Set<String>> personUrlsMap = new LinkedHashMap<>();

            for (RawHospitalRecord.RawPersonEntry personEntry : raw.persons()) {
                // Skip entries with empty/invalid names
                String fullName = personEntry.fullName();
                // An entry is dropped when its name is empty, or when the name contains "brak" and
                // the source URL is null or also contains "brak"; "brak danych" with a real URL is
                // kept. fullName must be non-null here.
                if (fullName.isEmpty() || (fullName.toLowerCase().contains("brak") &&
                    (personEntry.sourceUrl() == null || personEntry.sourceUrl().toLowerCase().contains("brak")))) {
                    continue;
                }

                // Generate person ID from full name (slug-based)
                String personId = nameNormalizer.makePersonId(fullName);

                // Extract titles from fullName (includes academic and professional titles)
                List<String> titles = nameNormalizer.extractTitles(fullName);
                String extractedName = nameNormalizer.extractFullName(fullName);

                // Create person entry on first occurrence
                if (!peopleMap.containsKey(personId)) {
                    Person person = new Person(
                            personId,
                            extractedName,  // Use name with titles stripped
                            personEntry.displayTitle(),
                            titles,
                            new ArrayList<>()
                    );
                    peopleMap.put(personId, person);
                    // Both maps receive a key at the same moment, so they always hold the same ids
                    // in the same first-seen order.
                    personUrlsMap.put(personId, new LinkedHashSet<>());
                }

                // Add source URL
                if (personEntry.sourceUrl() != null && !personEntry.sourceUrl().isEmpty()) {
                    // The LinkedHashSet drops repeated URLs while keeping first-seen order; unlike
                    // the hospital's list, a URL containing "brak" is not filtered here.
                    personUrlsMap.get(personId).add(personEntry.sourceUrl());
                }

                // Create role
                RoleType roleType = parseRoleType(personEntry.function());
                OrganType organ = parseOrganType(personEntry.organ());
                RoleStatus status = parseStatus(personEntry.statusNote());

                Role role = new Role(
                        hospitalId,
                        personId,
                        roleType,
                        personEntry.function(),
                        organ,
                        status,
                        null,
                        null,
                        null,
                        personEntry.sourceUrl() != null ? List.of(personEntry.sourceUrl()) : List.of()
                );
                roles.add(role);

                // Create affiliation if party information exists and is not "brak"
                String affText = personEntry.partyAffiliation();
                // Case-insensitive filter: text containing "brak" or "bezpartyj" (e.g.
                // "Bezpartyjny") is treated as no affiliation and produces no record.
                if (affText != null && !affText.isEmpty() && !affText.toLowerCase().contains("brak") &&
                    !affText.toLowerCase().contains("bezpartyj")) {
                    String canonicalParty = partyNormalizer.canonicalize(affText);
                    AffiliationType affType = partyNormalizer.determineType(affText);
                    ConfidenceLevel confidence = partyNormalizer.mapConfidence(personEntry.confidence());

                    // Handle historical affiliation
                    String note = affText;
                    // This check is case-sensitive; otherwise the note is the raw affiliation text
                    // unchanged.
                    if (affText.contains("historycznie")) {
                        note = "historycznie: " + affText;
                    }

                    Affiliation affiliation = new Affiliation(
                            personId,
                            affType,
                            canonicalParty,
                            confidence,
                            note,
                            personEntry.sourceUrl() != null ? List.of(personEntry.sourceUrl()) : List.of()
                    );
                    affiliations.add(affiliation);
                }
            }

            // Add persons with merged source URLs
            List<Person> updatedPeople = new ArrayList<>();
            // Each Person is rebuilt because it was created with an empty URL list; the merged set
            // is copied in, in first-seen order.
            for (Map.Entry<String, Set<String>> entry : personUrlsMap.entrySet()) {
                Person p = peopleMap.get(entry.getKey());
                // Because both maps share their keys, p is found for every entry.
                if (p != null) {
                    updatedPeople.add(new Person(
                            p.id(),
                            p.fullName(),
                            p.displayName(),
                            p.titles(),
                            new ArrayList<>(entry.getValue())
                    ));
                }
            }
            // No merging across records happens here, so one person serving in two hospitals is
            // added twice.
            people.addAll(updatedPeople);
        }

        // Create canonical dataset
        CanonicalDataset dataset = new CanonicalDataset(
                "1.0",
                voivodeship,
                LocalDateTime.now(),
                hospitals,
                people,
                affiliations,
                roles,
                List.of()
        );

        // Write JSON file
        Path outputFile = canonicalDir.resolve(voivodeship + ".json");
        // writeValue replaces any existing file for this voivodeship.
        objectMapper.writerWithDefaultPrettyPrinter().writeValue(outputFile.toFile(), dataset);

        // Update results
        results.addHospitals(hospitals.size());
        results.addPeople(people.size());
        results.addRoles(roles.size());
        results.addAffiliations(affiliations.size());
    }

    /**
     * Extract unique non-empty, non-"brak" source URLs from person entries
     */
    private List<String> extractUniqueUrls(List<RawHospitalRecord.RawPersonEntry> persons) {
        // distinct() keeps the first occurrence of each URL in encounter order.
        return persons.stream()
                .map(RawHospitalRecord.RawPersonEntry::sourceUrl)
                .filter(url -> url != null && !url.isEmpty() && !url.toLowerCase().contains("brak"))
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Null or unmatched text gives SPZOZ; "SPOLKA" is tested before "PSYCHIATRYCZNY", so text
     * containing both gives SPOLKA_Z_OO.
     */
    private LegalForm parseLegalForm(String form) {
        if (form == null) return LegalForm.SPZOZ;
        String upper = form.toUpperCase();
        if (upper.contains("SPOLKA")) return LegalForm.SPOLKA_Z_OO;
        if (upper.contains("PSYCHIATRYCZNY")) return LegalForm.SP_PSYCHIATRYCZNY_ZOZ;
        return LegalForm.SPZOZ;
    }

    private SupervisoryBodyType parseSupervisoryBodyType(String type) {
        // Only an exact, case-insensitive "NADZORCZA" gives RADA_NADZORCZA; null or anything else
        // gives RADA_SPOLECZNA.
        if (type == null) return SupervisoryBodyType.RADA_SPOLECZNA;
        return "NADZORCZA".equalsIgnoreCase(type) ?
                SupervisoryBodyType.RADA_NADZORCZA :
                SupervisoryBodyType.RADA_SPOLECZNA;
    }

    /**
     * Order matters: the first matching rule wins. Director rules exclude "z-ca"/"zast" so
     * deputies fall through to ZASTEPCA_DYREKTORA, unless they deputize a chair
     * ("przewodnicz"), which gives Z_CA_PRZEWODNICZACEGO.
     */
    private RoleType parseRoleType(String function) {
        // function must be non-null. Examples: "z-ca dyrektora" fails the next two director rules
        // because of "z-ca" and matches ZASTEPCA_DYREKTORA; "zastepca przewodniczacego" skips
        // every earlier rule and reaches Z_CA_PRZEWODNICZACEGO; "dyrektor naczelny" returns
        // DYREKTOR even if deputy words are present.
        String lower = function.toLowerCase();
        if (lower.contains("dyrektor nacz")) return RoleType.DYREKTOR;
        if (lower.contains("dyrektor") && !lower.contains("z-ca") && !lower.contains("zast")) return RoleType.DYREKTOR;
        if ((lower.contains("z-ca") || lower.contains("zast")) && !lower.contains("przewodnicz")) return RoleType.ZASTEPCA_DYREKTORA;
        if (lower.contains("glown") || lower.contains("gl. ")) return RoleType.GLOWNY_KSIEGOWY;
        if (lower.contains("naczel") && lower.contains("pieleg")) return RoleType.PRZELOZONA_PIELEGNIARKOW;
        if (lower.contains("przewodnicz") && !lower.contains("z-ca") && !lower.contains("zast")) return RoleType.PRZEWODNICZACY_ORGANU;
        if (lower.contains("sekret")) return RoleType.SEKRETARZ_ORGANU;
        if (lower.contains("z-ca") || lower.contains("zast")) return RoleType.Z_CA_PRZEWODNICZACEGO;
        return RoleType.CZLONEK_ORGANU_NADZORCZEGO;
    }

    private OrganType parseOrganType(String organ) {
        if (organ == null) return OrganType.RADA_SPOLECZNA;
        String upper = organ.toUpperCase();
        // "DYREKCJA" is tested before "NADZORCZA"; null or unmatched text gives RADA_SPOLECZNA.
        if (upper.contains("DYREKCJA")) return OrganType.DYREKCJA;
        if (upper.contains("NADZORCZA")) return OrganType.RADA_NADZORCZA;
        return OrganType.RADA_SPOLECZNA;
    }

    private RoleStatus parseStatus(String note) {
        if (note == null) return RoleStatus.AKTUALNY;
        String lower = note.toLowerCase();
        // Acting holders are recognized by "pelniac" or the abbreviation "p.o."; null or unmatched
        // notes count as AKTUALNY.
        if (lower.contains("pelniac") || lower.contains("p.o.")) return RoleStatus.PELNIACY_OBOWIAZKI;
        if (lower.contains("elekt")) return RoleStatus.ELEKT;
        return RoleStatus.AKTUALNY;
    }
}
