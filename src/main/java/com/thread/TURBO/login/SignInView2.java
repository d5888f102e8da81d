/*
 * Contract a sign-in screen fulfils for its presenter: progress, field errors, messages, country
 * code, language display and keyboard control.
 */
package com.thread.TURBO.login;

import com.thread.TURBO.model.LanguageCountryModel;

import mvp.BaseView;

public interface SignInView2 extends BaseView{
    /**
     * showProgress and hideProgress are redeclared from BaseView.
     */
    @Override
    void showProgress();
    @Override
    void hideProgress();
    void showUsernameError(String error);
    void showEmailError(String error);
    void showEmptyState();
    void showMessage(String s);
    void onLoginSuccess();
    boolean isLoggedIn();
    void showCountryCode(String code);

    void showLoading();

    void showLanguage(String languageName, LanguageCountryModel.LanguagesBean languagesBean);
    void hideKeyboard();
}
