package com.thread.TURBO.bridge.body;

/**
 * Sign-in credentials with the chosen language and country (and site, when known).
 * isSignUpVerification marks the sign-in that completes a sign-up.
 */
public class SignInBody {

    private String username;
    private String password;
    private String languageId;
    private String countryId;
    private String siteId;
    private boolean isSignUpVerification;

    public SignInBody(String username, String password, String languageId, String countryId,
                      boolean isSignUpVerification) {
        this.username = username;
        this.password = password;
        this.languageId = languageId;
        this.countryId = countryId;
        this.isSignUpVerification = isSignUpVerification;
    }

    public SignInBody(String username, String password, String languageId, String countryId,
                      String siteId, boolean isSignUpVerification) {
        this(username, password, languageId, countryId, isSignUpVerification);
        this.siteId = siteId;
    }

    public SignInBody build() {
        return this;
    }
}
