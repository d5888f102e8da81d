/*
 * Bundles every consent a participant signed in a multi-consent study with the study's id and
 * name. All values come in through the constructors.
 */
package com.thread.TURBO.bridge.body;

import java.util.List;

/**
 * The consents the participant has signed in a multi-consent study.
 */
public class MultiConsentBody {

    private String studyId;
    private String studyName;
    private List<Consents> consents;

    public MultiConsentBody(String studyId, String studyName, List<Consents> consents) {
        this.studyId = studyId;
        this.studyName = studyName;
        this.consents = consents;
    }

    public static class Consents {
        private String firstName;
        private String lastName;
        private String signature;
        private String consentName;
        /**
         * Unlike the other fields, consentId is public and can be read after construction.
         */
        public String consentId;

        public Consents(String firstName, String lastName, String signature, String consentName,
                        String consentId) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.signature = signature;
            this.consentName = consentName;
            this.consentId = consentId;
        }
    }
}
