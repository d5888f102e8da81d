package events;

import com.thread.TURBO.ui.fragment.CountryLanguageSelection.CountryItem;

/** Posted on the EventBus when a country is picked; position indexes SplashActivity.countryItems. */
public class CountrySelectEvent {
    private final CountryItem country;
    private final int position;

    public CountrySelectEvent(CountryItem country, int position) {
        this.country = country;
        this.position = position;
    }

    public CountryItem getCountry() {
        return country;
    }

    public int getPosition() {
        return position;
    }
}
