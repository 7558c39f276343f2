/*
 * Mutable counters of hospitals, people, roles and affiliations, each starting at zero. Every add
 * call accumulates, and nothing resets them, so each run needs its own instance. toString renders
 * all four in one line for the final progress message.
 */
package com.bralevel.szpitale.ingest;

/**
 * Running totals of what a write produced.
 */
public class IngestResults {

    private int hospitals;
    private int people;
    private int roles;
    private int affiliations;

    public void addHospitals(int count) {
        hospitals += count;
    }

    public void addPeople(int count) {
        people += count;
    }

    public void addRoles(int count) {
        roles += count;
    }

    public void addAffiliations(int count) {
        affiliations += count;
    }

    public int hospitals() {
        return hospitals;
    }

    public int people() {
        return people;
    }

    public int roles() {
        return roles;
    }

    public int affiliations() {
        return affiliations;
    }

    @Override
    public String toString() {
        return hospitals + " hospitals, " + people + " people, " + roles + " roles, "
                + affiliations + " affiliations";
    }
}
