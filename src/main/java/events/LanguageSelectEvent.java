package events;

import com.thread.TURBO.ui.fragment.CountryLanguageSelection.LanguageItem;

/** Posted on the EventBus when a language is picked; position indexes SplashActivity.languageItems. */
public class LanguageSelectEvent {
    private final LanguageItem language;
    private final int position;

    public LanguageSelectEvent(LanguageItem language, int position) {
        this.language = language;
        this.position = position;
    }

    public LanguageItem getLanguage() {
        return language;
    }

    public int getPosition() {
        return position;
    }
}
