/*
 * Maps each study file to the model class it is parsed into, wrapping each pair in a Resource that
 * the ResourceManager base reads. Each path is relative to the study folder. Task definitions are
 * looked up by task id under tasks/. The study id comes from the app's data provider. Whether
 * consents are signed one by one is worked out from the cohorts file rather than from a flag.
 */
package com.thread.TURBO.bridge;

import android.content.Context;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.CohortSectionModel;
import com.thread.TURBO.model.CountryCode;
import com.thread.TURBO.model.LearnModel;
import com.thread.TURBO.model.RegistrationModel;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.model.TeleHealthTaskModel;
import com.thread.TURBO.model.validic.ValidicLocalAppsList;

import org.talberia.backbone.ResourceManager;
import org.talberia.backbone.model.Cohort;
import org.talberia.backbone.model.SchedulesAndTasksModel;

import java.util.ArrayList;

/** The study's files as unpacked from its assets under filesDir/<studyId>/<studyVersion>/. */
public class AppResourceManager extends ResourceManager {

    /** The country-codes file as a list of CountryCode. */
    public static class CountryCodes extends ArrayList<CountryCode> {
    }

    @Override
    protected String getStudyId() {
        // This reads MainApp.dataProvider, so that provider must be set before any study path is
        // resolved.
        return MainApp.dataProvider.getStudyId();
    }

    public Resource<StudyModel> getStudy() {
        return new Resource<>(this, 0, "study.json", StudyModel.class);
    }

    public Resource<RegistrationModel> getRegistration() {
        return new Resource<>(this, 0, "registration.json", RegistrationModel.class);
    }

    public Resource<LearnModel> getLearnSections() {
        return new Resource<>(this, 0, "learn.json", LearnModel.class);
    }

    public Resource<CohortSectionModel> getCohortSections() {
        return new Resource<>(this, 0, "cohorts.json", CohortSectionModel.class);
    }

    public Resource<ValidicLocalAppsList> getValidicApps() {
        return new Resource<>(this, 0, "validic_apps.json", ValidicLocalAppsList.class);
    }

    /**
     * CountryCodes is a concrete ArrayList subclass, so the parser gets a class that carries the
     * CountryCode element type.
     */
    public Resource<CountryCodes> getCountryCodes() {
        return new Resource<>(this, 0, "country_codes.json", CountryCodes.class);
    }

    /**
     * The licence is read as raw text (String) rather than parsed into a model.
     */
    public Resource<String> getLicense() {
        return new Resource<>(this, 0, "license.html", String.class);
    }

    @Override
    public Resource getTasksAndSchedules() {
        return new Resource<>(this, 0, "tasks_and_schedules.json", SchedulesAndTasksModel.class);
    }

    @Override
    public Resource getTaskDefinition(String taskId) {
        // Each task has its own file; for example, taskId "survey1" resolves to
        // tasks/survey1.json, which is parsed as TeleHealthTaskModel.
        return new Resource<>(this, 0, "tasks/" + taskId + ".json", TeleHealthTaskModel.class);
    }

    /** A study whose cohorts carry consents signs them one by one. */
    @Override
    public boolean isMultiConsentEnabled(Context context) {
        CohortSectionModel cohorts = getCohortSections().create(context);
        // When create gives null, the study counts as single-consent.
        if (cohorts != null) {
            for (Cohort cohort : cohorts.getCohortList()) {
                // One cohort with a non-empty consent list is enough to return true, and an empty
                // cohort list falls through to false.
                if (!cohort.getAssociatedConsentList().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }
}
