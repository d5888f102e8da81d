package com.thread.TURBO.model;

import org.talberia.backbone.model.Cohort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The study's cohorts, read from its resources; each names the consents it needs. */
public class CohortSectionModel {

    private List<Cohort> cohortList;

    public List<Cohort> getCohortList() {
        return cohortList;
    }

    /** Puts the cohorts in name order; a missing list becomes empty. */
    public void toSort() {
        if (cohortList == null) {
            cohortList = new ArrayList<>();
        }
        Collections.sort(cohortList, (a, b) -> String.valueOf(a.cohortName).compareTo(String.valueOf(b.cohortName)));
    }
}
