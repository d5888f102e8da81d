package com.thread.TURBO.login;

/** The phone and PIN sign-in presenter as its screen uses it. */
public interface BasePresenter {

    void attachView(SignInView view);

    /** The session received by the last sign-in, or null. */
    Object getDataModel();

    void signIn(String countryCode, String phoneNumber, String pinCode, boolean fromWelcome);
}
