package com.thread.TURBO.model;

import org.talberia.backbone.model.Cohort;

import java.util.ArrayList;
import java.util.List;

/** The study's cohorts file: the cohorts a participant can join, each with its consents. */
public class CohortSectionModel {

    private List<Cohort> cohortList;

    public List<Cohort> getCohortList() {
        if (cohortList == null) {
            cohortList = new ArrayList<>();
        }
        return cohortList;
    }

    /** Puts each cohort's consents in name order. */
    public void toSort() {
        for (Cohort cohort : getCohortList()) {
            cohort.toSort();
        }
    }
}
