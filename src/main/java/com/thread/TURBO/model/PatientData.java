package com.thread.TURBO.model;

import java.util.Date;

/**
 * Event bus event with the patient details the spirometer needs: birth date, height (cm),
 * weight (kg), and the gender and ethnicity codes.
 */
public class PatientData {

    private final Date birthDate;
    private final float height;
    private final float weight;
    private final Integer gender;
    private final Integer ethnicity;

    public PatientData(Date birthDate, float height, float weight, Integer gender, Integer ethnicity) {
        this.birthDate = birthDate;
        this.height = height;
        this.weight = weight;
        this.gender = gender;
        this.ethnicity = ethnicity;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public float getHeight() {
        return height;
    }

    public float getWeight() {
        return weight;
    }

    public Integer getGender() {
        return gender;
    }

    public Integer getEthnicity() {
        return ethnicity;
    }
}
