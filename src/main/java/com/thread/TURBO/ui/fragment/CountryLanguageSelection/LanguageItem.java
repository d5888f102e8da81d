package com.thread.TURBO.ui.fragment.CountryLanguageSelection;

/**
 * A language of the study as the country and language screen lists it. The culture (e.g. "en")
 * is the locale the app switches to.
 */
public class LanguageItem {
    private String languageCulture;
    private String name;
    private String languageId;
    private String languageName;
    private boolean draft;

    public String getLanguageCulture() {
        return languageCulture;
    }

    public void setLanguageCulture(String languageCulture) {
        this.languageCulture = languageCulture;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguageId() {
        return languageId;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    /** The name shown to the participant: the language's own name, else its plain name. */
    public String getDisplayName() {
        return languageName != null && !languageName.isEmpty() ? languageName : name;
    }
}
