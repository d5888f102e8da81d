/*
 * Wraps the new number in a participantMeta object, which must be set before the body is sent.
 */
package com.thread.TURBO.bridge.body;

/**
 * Changes the participant's phone number.
 */
public class PhoneNumberBody {

    private ParticipantMeta participantMeta;

    public void setParticipantMeta(ParticipantMeta participantMeta) {
        this.participantMeta = participantMeta;
    }

    public static class ParticipantMeta {
        private String smsCountryIsoName;
        private String countryCode;
        private String phoneNumber;

        /**
         * All three arguments are String, in the order ISO name, dialling code, number, so a swap
         * still compiles.
         */
        public ParticipantMeta(String smsCountryIsoName, String countryCode, String phoneNumber) {
            this.smsCountryIsoName = smsCountryIsoName;
            this.countryCode = countryCode;
            this.phoneNumber = phoneNumber;
        }
    }
}
