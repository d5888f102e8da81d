package com.thread.TURBO.model;

import java.util.List;

/**
 * Reply to an invitation code: the participant's pid, assigned site, verification method
 * ("phone" or "email") and the languages offered.
 */
public class InvitationResponse {

    public String pid;
    public String verificationMethod;
    public SiteInfo.SiteMeta siteMeta;
    private List<LanguageCountryModel.LanguagesBean> languages;

    public InvitationResponse(List<LanguageCountryModel.LanguagesBean> languages) {
        this.languages = languages;
    }

    public List<LanguageCountryModel.LanguagesBean> getLanguages() {
        return languages;
    }
}
