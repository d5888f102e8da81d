/*
 * Lets a study participant choose a country and a language, stores the choice in PreferenceStore,
 * and then opens LanguageConfirmationActivity. The option lists come from static caches on
 * SplashActivity when those exist. Otherwise they come from a fetchParticipantConsent request
 * whose JSON is parsed with Gson. After each load the caches are refilled, and applyLoadedData
 * updates the views, auto-selecting an entry when a list has only one or when a language matches
 * the system locale. The activity subscribes on EventBus to CountrySelectEvent and
 * LanguageSelectEvent, and each event starts another request. A language change ends in
 * restartSelf, so the screen is rebuilt under the new Applanga language. Every place that enables
 * the Next button first checks that both selectedCountryName and selectedLanguageName are
 * non-null.
 */
package com.thread.TURBO.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applanga.android.Applanga;
import com.google.gson.Gson;
import com.thread.TURBO.IRBScreen.SignInForIRBDocumentActivity;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.Countrylistmodel;
import com.thread.TURBO.model.LanguageCountryModel;
import com.thread.TURBO.model.Languagelistmodel;
import com.thread.TURBO.ui.fragment.CountryLanguageSelection.CountryItem;
import com.thread.TURBO.ui.fragment.CountryLanguageSelection.CountryListFragment;
import com.thread.TURBO.ui.fragment.CountryLanguageSelection.LanguageItem;
import com.thread.TURBO.ui.fragment.CountryLanguageSelection.LanguageListFragment;
import com.thread.TURBO.utils.RTLSupport;

import app.logging.AppLogger;
import app.session.WebSocketManager;

import events.CountrySelectEvent;
import events.LanguageSelectEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.applanga.android.ApplangaCallback;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.utils.ObservableUtils;

import prefs.PreferenceStore;

/**
 * Every data path ends in applyLoadedData or in restartSelf. The static fields are read across
 * instances, including the one restartSelf starts, so their values outlive a single activity.
 */
public class CountryAndLanguageSelectionActivity extends StudyBaseActivity implements View.OnClickListener {

    /**
     * Languages exactly as parsed from the combined language and country response. On resume this
     * is filled from SplashActivity.languages.
     */
    private ArrayList<LanguageCountryModel.LanguagesBean> languageBeanList;
    /**
     * Countries shown to the user. When drafts are not allowed, this excludes countries whose only
     * languages are drafts.
     */
    private ArrayList<LanguageCountryModel.Countries> countryList;
    /**
     * Every parsed language, kept as a second list next to languageBeanList and published as
     * SplashActivity.allLanguages.
     */
    private ArrayList<LanguageCountryModel.LanguagesBean> languageBeanListCopy;
    /**
     * Every parsed country, with no draft filter. onLanguageCountriesLoaded falls back to it when
     * a per-language country request returns nothing.
     */
    private ArrayList<LanguageCountryModel.Countries> countryBeanList;
    /**
     * Display items for the language picker. saveLanguageSelection and the auto-select code index
     * into SplashActivity.languageItems, which is normally this same list.
     */
    public ArrayList<LanguageItem> languageItems;
    public ArrayList<LanguageItem> languageItemsCopy;
    /**
     * Display items for the country picker. Positions carried by CountrySelectEvent are used as
     * indexes into SplashActivity.countryItems.
     */
    public ArrayList<CountryItem> countryItems;
    /**
     * Cleared by restartSelf and set on back, close, Next and onDestroy. It is static, so its
     * value outlives the instance that set it.
     */
    public static boolean isExiting = false;
    public static String pendingLanguage;
    private RelativeLayout fragmentFrame;
    private ImageView countryArrow;
    private ImageView languageArrow;
    private Button nextButton;
    private LinearLayout countryContainer;
    private LinearLayout languageContainer;
    private TextView languageTitle;
    private TextView countryTitle;
    private TextView languageValue;
    private TextView countryValue;

    private ProgressDialog progressDialog;
    private boolean isFromProfileWithGlobal;
    /**
     * Read from the IS_DRAFT_LANGUAGE_AVAILABLE intent extra. When it is true, countries with only
     * draft languages are kept in the visible list.
     */
    public static boolean isDraftLanguageAvailable;
    private String selectedLanguageName;
    private String selectedCountryName;
    /**
     * True only when the intent carried isRefresh=true. applyLoadedData then blanks the saved
     * country and language keys once, before showing the lists.
     */
    private boolean isRefresh;

    /**
     * Counts the selectable languages. For example, [draft, A, B] gives 2. A list of zero or one
     * item returns its raw size, so a lone draft language still counts as 1.
     */
    private int countAvailableLanguages(ArrayList<LanguageItem> languages) {
        if (languages.size() > 1) {
            ArrayList<LanguageItem> filtered = new ArrayList<>();
            for (LanguageItem lang : languages) {
                if (!lang.isDraft()) {
                    filtered.add(lang);
                }
            }
            return filtered.size();
        }
        return languages.size();
    }

    /**
     * Holds the x position of the second pointer from the last three-finger touch. The shown code
     * writes this and touchState but never reads them.
     */
    int pointerX = 0;
    int touchState = 0;

    private void onLanguagesLoadError(Throwable it) throws Exception {
        AppLogger.error(getClass(), it);
    }
    /**
     * Both callbacks ignore whether the Applanga update succeeded and always rebuild the activity.
     */
    private void restartOnLanguageChange(boolean applied) {
        restartSelf();
    }
    private void restartOnLanguageChangeCallback(boolean applied) {
        restartSelf();
    }
    /**
     * Handles the language list returned after a country change. It appends to the lists that
     * loadCountriesForLanguage just reset, so the result replaces the earlier languages instead of
     * adding to them.
     */
    private void onLanguagesLoaded(List<Languagelistmodel> result) throws Exception {
        try {
            languageBeanListCopy = new ArrayList<>();
            // Each server entry becomes one LanguageItem. The same item object is added to both
            // languageItems and languageItemsCopy.
            if (result != null && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    LanguageItem item = new LanguageItem();
                    item.setLanguageCulture(result.get(i).getLanguage_culture());
                    item.setName(result.get(i).getName());
                    item.setLanguageId(result.get(i).getLanguage_id());
                    item.setLanguageName(result.get(i).getLanguageName());
                    item.setDraft(result.get(i).isDraft());
                    languageItems.add(item);
                    languageItemsCopy.add(item);
                }
            } else if (languageBeanListCopy != null && languageBeanListCopy.size() > 0) {
                for (LanguageCountryModel.LanguagesBean languagesBean : languageBeanListCopy) {
                    LanguageItem item = new LanguageItem();
                    item.setLanguageCulture(languagesBean.languageCulture);
                    item.setName(languagesBean.name);
                    item.setLanguageId(languagesBean.languageId);
                    item.setLanguageName(languagesBean.languageName);
                    item.setDraft(languagesBean.draft);
                    languageItems.add(item);
                    languageItemsCopy.add(item);
                }
            }
            // Publishes the new lists so that onResume, and the instance created by a restart, see
            // the languages for the chosen country.
            SplashActivity.languageItems = languageItems;
            SplashActivity.allLanguageItems = languageItemsCopy;

            if (languageItems != null && languageItems.size() > 0) {
                // With exactly one language there is nothing to choose. It is saved, shown, and
                // set as the Applanga language, and the screen restarts when the Applanga update
                // finishes.
                if (languageItems != null && languageItems.size() == 1) {
                    PreferenceStore.get(true).edit().putString("languageId", languageItems.get(0).getLanguageId()).apply();
                    PreferenceStore.get(true).edit().putString("languageCulture", languageItems.get(0)
                            .getLanguageCulture()).apply();
                    PreferenceStore.get(true).edit().putString("languageCultureFull", languageItems.get(0)
                            .getLanguageCulture()).apply();
                    PreferenceStore.get(true).edit().putString("languageDisplayName", languageItems.get(0).getDisplayName()).apply();
                    Applanga.setText(languageValue, languageItems.get(0).getDisplayName());
                    selectedLanguageName = languageItems.get(0).getDisplayName();
                    Applanga.setLanguage(languageItems.get(0).getLanguageCulture());
                    Applanga.update(this::restartOnLanguageChange);
                    if (selectedCountryName != null && selectedLanguageName != null) {
                        nextButton.setEnabled(true);
                        nextButton.setBackground(getResources().getDrawable(R.drawable.save_buttons_active));
                    }
                } else {
                    // With several languages, the saved languageId is kept if the new list still
                    // contains it. For example, if the saved id is not among the returned items,
                    // the first item becomes the selection and the screen restarts.
                    String languageCultureForPin = PreferenceStore.get(true).getString("languageId", "");
                    boolean isFound = false;
                    for (LanguageItem item : languageItems) {
                        if (item.getLanguageId().equals(languageCultureForPin)) {
                            isFound = true;
                            break;
                        }
                    }
                    if (!isFound) {
                        PreferenceStore.get(true).edit().putString("languageId", languageItems.get(0).getLanguageId()).apply();
                        PreferenceStore.get(true).edit().putString("languageCulture", languageItems.get(0)
                                .getLanguageCulture()).apply();
                        PreferenceStore.get(true).edit().putString("languageCultureFull", languageItems.get(0)
                                .getLanguageCulture()).apply();
                        PreferenceStore.get(true).edit().putString("languageDisplayName", languageItems.get(0).getDisplayName()).apply();
                        Applanga.setText(languageValue, languageItems.get(0).getDisplayName());
                        selectedLanguageName = languageItems.get(0).getDisplayName();
                        Applanga.setLanguage(languageItems.get(0).getLanguageCulture());
                        Applanga.update(this::restartOnLanguageChangeCallback);
                        if (selectedCountryName != null && selectedLanguageName != null) {
                            nextButton.setEnabled(true);
                            nextButton.setBackground(getResources().getDrawable(R.drawable.save_buttons_active));
                        }
                    }
                }
            } else {
                // An empty result leaves no selectable language, so Next is disabled and given the
                // inactive background.
                nextButton.setEnabled(false);
                nextButton.setBackground(getResources().getDrawable(R.drawable.invitation_buttons_inactive));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the combined response into language and country lists, writes single-entry defaults
     * to preferences, publishes everything to SplashActivity, then draws the screen. It appends to
     * lists that loadLanguageCountryData creates empty just before the request.
     */
    private void onLanguageCountryResponse(ResponseBody response) throws Exception {
        Gson gson = new Gson();
        try {
            // The body is read as one string and parsed by Gson. Only an IOException from reading
            // is caught here, and on that path the progress dialog is not dismissed.
            LanguageCountryModel eLearnModel = gson.fromJson(response.string(), LanguageCountryModel.class);
            if (eLearnModel != null && eLearnModel.languages.size() > 0) {
                for (LanguageCountryModel.LanguagesBean language : eLearnModel.languages) {
                    languageBeanList.add(language);
                    languageBeanListCopy.add(language);
                }
            }
            if (languageBeanList != null && languageBeanList.size() > 0) {
                for (LanguageCountryModel.LanguagesBean languagesBean : languageBeanList) {
                    LanguageItem item = new LanguageItem();
                    item.setLanguageCulture(languagesBean.languageCulture);
                    item.setName(languagesBean.name);
                    item.setLanguageId(languagesBean.languageId);
                    item.setLanguageName(languagesBean.languageName);
                    item.setDraft(languagesBean.draft);
                    languageItems.add(item);
                    languageItemsCopy.add(item);
                }
            }

            // A lone language is stored as the saved choice right away. Its display name is stored
            // too, so applyLoadedData will not run the locale-based auto-selection.
            if (languageItems != null && languageItems.size() == 1) {
                PreferenceStore.get(true).edit().putString("languageId", languageItems.get(0).getLanguageId()).apply();
                PreferenceStore.get(true).edit().putString("languageCulture", languageItems.get(0).getLanguageCulture()).apply();
                PreferenceStore.get(true).edit().putString("languageCultureFull", languageItems.get(0).getLanguageCulture()).apply();
                PreferenceStore.get(true).edit().putString("languageDisplayName", languageItems.get(0).getDisplayName()).apply();
            }

            // Draft filter example: with three countries, one of which has only draft languages,
            // and isDraftLanguageAvailable false, countryList gets 2 entries while countryBeanList
            // gets all 3.
            if (eLearnModel != null && eLearnModel.countries.size() > 0) {
                for (LanguageCountryModel.Countries country : eLearnModel.countries) {
                    if (isDraftLanguageAvailable) {
                        countryList.add(country);
                    } else if (!country.isHavingOnlyDraftLanguage()){
                        countryList.add(country);
                    }
                    countryBeanList.add(country);
                }
            }

            if (countryList != null && countryList.size() > 0) {
                for (LanguageCountryModel.Countries countries : countryList) {
                    CountryItem item = new CountryItem();
                    item.setCountryId(countries.country_id);
                    item.setName(countries.name);
                    item.setPinpointEnable(countries.isPinpointEnable);
                    item.setIsoCode2(countries.isoCode2);
                    item.setIsoCode3(countries.isoCode3);
                    item.setTelehealthEnabled(countries.isTelehealthEnabled);
                    item.setBaseUrlServerless(countries.baseUrlServerless);
                    item.setBaseUrl(countries.baseUrl);
                    item.setGroupName(countries.groupName);
                    item.setServerlessWebSocketUrl(countries.serverlessWebSocketUrl);
                    countryItems.add(item);
                }
            }

            // A lone country's id, pinpoint flag, ISO code and socket URL are stored at once. The
            // rest of its fields are saved later by saveCountrySelection(0), which applyLoadedData
            // calls.
            if (countryItems != null && countryItems.size() == 1) {
                PreferenceStore.get(true).edit().putString("countryId", countryItems.get(0).getCountryId()).apply();
                PreferenceStore.get(true).edit().putBoolean("isPinpointEnable", countryItems.get(0)
                        .isPinpointEnable()).apply();
                PreferenceStore.get(true).edit().putString("countryIsoCode2", countryItems.get(0)
                        .getIsoCode2()).apply();
                PreferenceStore.get(true).edit().putString("serverlessWebSocketUrl", countryItems.get(0)
                        .getServerlessWebSocketUrl()).apply();
            }

            // These static caches let later onCreate and onResume calls skip the network request.
            // applyLoadedData then reads languageItems and countryItems back from them.
            SplashActivity.languages = languageBeanList;
            SplashActivity.countries = countryList;
            SplashActivity.languageItems = languageItems;
            SplashActivity.allLanguageItems = languageItemsCopy;
            SplashActivity.countryItems = countryItems;
            SplashActivity.allLanguages = languageBeanListCopy;
            SplashActivity.allCountries = countryBeanList;
            applyLoadedData();
            // The dialog is dismissed only after applyLoadedData has finished updating the views.
            progressDialog.dismiss();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed request still dismisses the non-cancelable dialog, so the screen does not stay
     * blocked.
     */
    private void onLanguageCountryLoadError(Throwable it) throws Exception {
        AppLogger.error(getClass(), it);
        progressDialog.dismiss();
    }

    /**
     * Returns false so the touch still reaches the normal handlers after the three-finger check.
     */
    private boolean onRootTouch(View v, MotionEvent event) {
        handleThreeFingerTouch(event);
        return false;
    }
    /**
     * Handles the country list for a newly picked language, then applies that language. It keeps
     * the event so that the language and its position are still available when the asynchronous
     * result arrives.
     */
    private void onLanguageCountriesLoaded(LanguageSelectEvent languageSelectEvent, List<Countrylistmodel> result) throws Exception {
        try {
            if (result != null && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    CountryItem item = new CountryItem();
                    item.setCountryId(result.get(i).getCountry_id());
                    item.setName(result.get(i).getName());
                    item.setPinpointEnable(result.get(i).getIsPinpointEnable());
                    item.setIsoCode2(result.get(i).getIsoCode2());
                    item.setIsoCode3(result.get(i).getIsoCode3());
                    item.setTelehealthEnabled(result.get(i).getIsTelehealthEnabled());
                    item.setBaseUrlServerless(result.get(i).getBaseUrlServerless());
                    item.setBaseUrl(result.get(i).getBaseUrl());
                    item.setGroupName(result.get(i).getGroupName());
                    item.setServerlessWebSocketUrl(result.get(i).getServerlessWebSocketUrl());
                    countryItems.add(item);
                }
            } else if (countryBeanList != null && countryBeanList.size() > 0) {
                for (LanguageCountryModel.Countries countries : countryBeanList) {
                    CountryItem item = new CountryItem();
                    item.setCountryId(countries.country_id);
                    item.setName(countries.name);
                    item.setPinpointEnable(countries.isPinpointEnable);
                    item.setIsoCode2(countries.isoCode2);
                    item.setIsoCode3(countries.isoCode3);
                    item.setTelehealthEnabled(countries.isTelehealthEnabled);
                    item.setBaseUrlServerless(countries.baseUrlServerless);
                    item.setBaseUrl(countries.baseUrl);
                    item.setGroupName(countries.groupName);
                    item.setServerlessWebSocketUrl(countries.serverlessWebSocketUrl);
                    countryItems.add(item);
                }
            }
            // Publishes the new countries before saveLanguageSelection, so the restarted instance
            // picks them up.
            SplashActivity.countryItems = countryItems;
            Applanga.setText(languageValue, languageSelectEvent.getLanguage().getDisplayName());
            selectedLanguageName = languageSelectEvent.getLanguage().getDisplayName();
            setAppLocale(languageSelectEvent.getLanguage().getLanguageCulture());
            // Passing false makes saveLanguageSelection switch the Applanga language and restart
            // the activity. The position is an index into SplashActivity.languageItems.
            saveLanguageSelection(languageSelectEvent.getPosition(), false);
            if (selectedCountryName != null && selectedLanguageName != null) {
                nextButton.setEnabled(true);
                nextButton.setBackground(getResources().getDrawable(R.drawable.save_buttons_active));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void onCountriesLoadError(Throwable it) throws Exception {
        AppLogger.error(getClass(), it);
    }

    /**
     * Started from the three-finger gesture. Finishing here removes the selection screen from the
     * back stack.
     */
    private void openSignInActivity() {
        Intent intent = new Intent(this, SignInForIRBDocumentActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Rebuilds this screen from its own intent so that strings and layout direction reload in the
     * new language.
     */
    private void restartSelf() {
        isExiting = false;
        // Unregistering before finish stops the old instance from handling events that arrive
        // while it is being torn down.
        EventBus.getDefault().unregister(this);
        Intent intent = getIntent();
        // The isRefresh extra is forced to false. Otherwise the new instance would blank the
        // language that was just saved, and the locale auto-selection would restart the screen
        // again.
        intent.putExtra("isRefresh", false);
        CountryAndLanguageSelectionActivity.this.finish();
        CountryAndLanguageSelectionActivity.this.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to Applanga before normal dispatch.
        Applanga.dispatchTouchEvent(ev, this);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sets the process default locale and the resource configuration, which includes the layout
     * direction, so right-to-left languages also mirror the layout.
     */
    public void setAppLocale(String localeCode) {
        // Underscores become hyphens so that a culture such as en_US parses as the language tag
        // en-US.
        Locale locale = Locale.forLanguageTag(localeCode.replace('_', '-'));
        Locale.setDefault(locale);

        Resources resources = getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Draws the current lists into the views and applies the auto-select rules. It runs from
     * onCreate, from onResume, and after the combined response. It does nothing unless there is at
     * least one country and the language list is non-null.
     */
    public void applyLoadedData() {
        languageItems = new ArrayList<>();
        languageItems = SplashActivity.languageItems;
        countryItems = new ArrayList<>();
        countryItems = SplashActivity.countryItems;
        if (countryItems != null && countryItems.size() > 0 && languageItems != null) {
            // Several countries mean the user must choose, so the labels switch to the active
            // color. On a refresh the stored country is blanked so the user chooses again.
            if (countryItems.size() > 1) {
                countryTitle.setTextColor(getResources().getColor(R.color.dark_gray));
                countryValue.setTextColor(getResources().getColor(R.color.dark_gray));
                if (isRefresh) {
                    PreferenceStore.get(true).edit().putString("countryId", "").apply();
                    PreferenceStore.get(true).edit().putString("groupName", "").apply();
                    PreferenceStore.get(true).edit().putBoolean("isPinpointEnable", false).apply();
                    PreferenceStore.get(true).edit().putString("countryIsoCode2", "").apply();
                    PreferenceStore.get(true).edit().putString("serverlessWebSocketUrl", "").apply();
                }
            } else {
                // A single country is selected automatically and fully saved at index 0.
                Applanga.setText(countryValue, countryItems.get(0).getName());
                selectedCountryName = countryItems.get(0).getName();
                saveCountrySelection(0);
            }

            // The "language" flag is set only when more than one non-draft language remains.
            // Drafts do not make the language a real choice.
            if (languageItems.size() > 1) {
                languageTitle.setTextColor(getResources().getColor(R.color.dark_gray));
                languageValue.setTextColor(getResources().getColor(R.color.dark_gray));
                if (countAvailableLanguages(languageItems) > 1) {
                    PreferenceStore.get(true).edit().putBoolean("language", true).apply();
                }
                if (isRefresh) {
                    PreferenceStore.get(true).edit().putString("languageId", "").apply();
                    PreferenceStore.get(true).edit().putString("countryName", "").apply();
                    PreferenceStore.get(true).edit().putString("languageName", "").apply();
                    PreferenceStore.get(true).edit().putString("languageDisplayName", "").apply();
                }
                // The locale match runs only when no display name is stored. After a match,
                // saveLanguageSelection stores the name before restarting, so the next instance
                // skips this step.
                String languageDisplayName = PreferenceStore.get(true).getString("languageDisplayName", "");
                if (languageDisplayName.equals("")) {
                    autoSelectLanguageByLocale();
                }
            } else {
                // A single language is saved with true, which skips the restart. When Applanga is
                // enabled, the language and locale are instead applied in place.
                Applanga.setText(languageValue, languageItems.get(0).getDisplayName());
                selectedLanguageName = languageItems.get(0).getDisplayName();
                saveLanguageSelection(0, true);
                if (MainApp.dataProvider.isApplangaEnable()) {
                    PinCodeActivity.module_language = languageItems.get(0).getLanguageCulture();
                    Applanga.setLanguage(languageItems.get(0).getLanguageCulture());
                    setAppLocale(languageItems.get(0).getLanguageCulture());
                }
            }

            // Unless this is a refresh, the names saved by an earlier choice are restored into the
            // labels. The saved socket URL is passed to WebSocketManager again.
            String countryName = PreferenceStore.get(true).getString("countryName", "");
            String serverlessWebSocketUrl = PreferenceStore.get(true).getString("serverlessWebSocketUrl", "");
            String languageName = PreferenceStore.get(true).getString("languageName", "");
            String languageDisplayName = PreferenceStore.get(true).getString("languageDisplayName", "");
            if (!countryName.isEmpty() && !isRefresh) {
                Applanga.setText(countryValue, countryName);
                selectedCountryName = countryName;
                WebSocketManager.INSTANCE.saveBaseUrl(serverlessWebSocketUrl);
            }
            if (!languageDisplayName.isEmpty() && !isRefresh) {
                Applanga.setText(languageValue, languageDisplayName);
                selectedLanguageName = languageDisplayName;
            }
            // If both the country and the language labels are now filled, Next becomes active.
            if (selectedCountryName != null && selectedLanguageName != null) {
                nextButton.setEnabled(true);
                nextButton.setBackground(getResources().getDrawable(R.drawable.save_buttons_active));
            }
            // The refresh clears the saved choice once; onResume applies the data again.
            isRefresh = false;
        }
    }

    /**
     * Called with the country id from onCountrySelect. It clears the language lists here and in
     * SplashActivity, then requests languages for the study using the given value, and
     * onLanguagesLoaded refills the lists.
     */
    public void loadCountriesForLanguage(String language_culture) {
        SplashActivity.languageItems = new ArrayList<>();
        languageItems = new ArrayList<>();
        SplashActivity.allLanguageItems = new ArrayList<>();
        languageItemsCopy = new ArrayList<>();
        MainApp.dataProvider.getLanguages(
                MainApp.dataProvider.getStudyId(), language_culture, MainApp.dataProvider.getStudyVersion())
                .compose(ObservableUtils.applyDefault())
                .subscribe(this::onLanguagesLoaded, this::onLanguagesLoadError);
    }
    /**
     * Performs a full reload. It shows the blocking dialog, replaces every static cache and every
     * local list with empty lists, then requests the combined language and country data.
     */
    public void loadLanguageCountryData() {
        progressDialog.show(); // Display Progress Dialog
        SplashActivity.languages = new ArrayList<>();
        SplashActivity.countries = new ArrayList<>();
        SplashActivity.countryItems = new ArrayList<>();
        SplashActivity.languageItems = new ArrayList<>();
        SplashActivity.allLanguageItems = new ArrayList<>();
        SplashActivity.allLanguages = new ArrayList<>();
        SplashActivity.allCountries = new ArrayList<>();
        languageBeanList = new ArrayList<>();
        countryList = new ArrayList<>();
        languageItems = new ArrayList<>();
        languageItemsCopy = new ArrayList<>();
        countryItems = new ArrayList<>();
        languageBeanListCopy = new ArrayList<>();
        countryList = new ArrayList<>();
        countryBeanList = new ArrayList<>();
            // The result goes to onLanguageCountryResponse and any failure goes to
            // onLanguageCountryLoadError. Both of them dismiss the dialog.
            MainApp.dataProvider.fetchParticipantConsent(
                    MainApp.dataProvider.getStudyId(), MainApp.dataProvider.getStudyVersion())
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(this::onLanguageCountryResponse, this::onLanguageCountryLoadError);
    }

    /**
     * Acts only when exactly three pointers are down. The switch compares the action index against
     * the action constants, so an index equal to ACTION_DOWN stores the second pointer's x and
     * opens the sign-in screen. Any other pointer count resets pointerX and touchState.
     */
    void handleThreeFingerTouch(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        if (pointerCount == 3) {
            int actionCode = event.getActionIndex();
            int pointerIndex = event.getActionIndex();
            float xPos = 0;
            switch (actionCode) {
                case MotionEvent.ACTION_DOWN:
                    xPos = event.getX(1);
                    pointerX = (int) xPos;
                    openSignInActivity();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    touchState = 0;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                default:
                    break;
            }
        } else {
            pointerX = 0;
            touchState = 0;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isExiting = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.country_container:
                // A picker opens only when there is more than one entry. A single entry has
                // already been chosen automatically.
                if (countryItems.size() > 1) {
                    CountryListFragment countryListFragment = CountryListFragment.newInstance();
                    countryListFragment.show(getSupportFragmentManager(), countryListFragment.getTag());
                }
                break;
            case R.id.language_container:
                if (languageItems.size() > 1) {
                    LanguageListFragment languageListFragment = LanguageListFragment.newInstance();
                    languageListFragment.show(getSupportFragmentManager(), languageListFragment.getTag());
                    // Opening the language picker also sets the "language" flag, but only when
                    // more than one non-draft language exists.
                    if (countAvailableLanguages(languageItems) > 1) {
                        PreferenceStore.get(true).edit().putBoolean("language", true).apply();
                    }
                }
                break;
            case R.id.iv_close:
                // Closing clears MainApp.languageSelectionOpen and leaves without saving anything
                // further.
                MainApp.languageSelectionOpen = false;
                isExiting = true;
                finish();
                break;
            case R.id.nextBtn:
                isExiting = true;
                // When Applanga is enabled, the confirmation screen opens only after the Applanga
                // update callback, whatever the result. Otherwise it opens immediately. Both paths
                // pass the two selected names.
                if (MainApp.dataProvider.isApplangaEnable()) {
                    Applanga.update(new ApplangaCallback() {
                        @Override
                        public void onLocalizeFinished(boolean b) {
                            Intent i = LanguageConfirmationActivity.newIntent(getBaseContext(), selectedLanguageName, selectedCountryName);
                            startActivity(i);
                            finish();
                        }
                    });
                } else {
                    Intent i = LanguageConfirmationActivity.newIntent(getBaseContext(), selectedLanguageName, selectedCountryName);
                    startActivity(i);
                    finish();
                }
                break;
        }
    }
    @org.greenrobot.eventbus.Subscribe
    public void onCountrySelect(CountrySelectEvent event) {
        loadCountriesForLanguage(event.getCountry().getCountryId());
        // The session is reset here unless the instance-app mode is enabled.
        if (!MainApp.dataProvider.isInstanceAppEnable()) {
            MainApp.dataProvider.resetSession(getApplicationContext());
        }
        Applanga.setText(countryValue, event.getCountry().getName());
        selectedCountryName = event.getCountry().getName();
        // baseUrlServerless is written here and again by saveCountrySelection, so both writes
        // store the same value.
        PreferenceStore.get(true).edit()
                .putString("baseUrlServerless", event.getCountry().getBaseUrlServerless())
                .apply();
        saveCountrySelection(event.getPosition());
        if (selectedCountryName != null && selectedLanguageName != null) {
            nextButton.setEnabled(true);
            nextButton.setBackground(getResources().getDrawable(R.drawable.save_buttons_active));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_and_country_selection_view);
        Bundle bundle = getIntent().getExtras();
        // With no extras, isRefresh, isFromProfileWithGlobal and isDraftLanguageAvailable keep
        // their previous values. isDraftLanguageAvailable is static, so it can still hold a value
        // set by an earlier instance.
        if (bundle != null) {
            boolean fromRefresh = bundle.getBoolean("isRefresh");
            isFromProfileWithGlobal = bundle.getBoolean("is_from_profile_with_global");
            isDraftLanguageAvailable = bundle.getBoolean("IS_DRAFT_LANGUAGE_AVAILABLE");
            if (fromRefresh) {
                isRefresh = true;
            }
        }
        // The dialog cannot be cancelled by the user, so only the load callbacks close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(Applanga.getString(getResources(), R.string.loading));
        progressDialog.setCancelable(false);
        languageContainer = findViewById(R.id.language_container);
        countryContainer = findViewById(R.id.country_container);
        fragmentFrame = findViewById(R.id.fragment_frame);
        countryArrow = findViewById(R.id.arrow_country);
        languageArrow = findViewById(R.id.arrow_language);
        countryContainer.setOnClickListener(this);
        languageContainer.setOnClickListener(this);
        languageTitle = findViewById(R.id.language_title);
        countryTitle = findViewById(R.id.country_title);
        languageValue = findViewById(R.id.language_value);
        countryValue = findViewById(R.id.country_value);
        nextButton = findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);
        ImageView cancelButton = findViewById(R.id.iv_close);
        cancelButton.setOnClickListener(this);

        fragmentFrame.setOnTouchListener((v, event) -> onRootTouch(v, event));
        // The close button is shown only when opened from the profile with the global flag, and
        // only if at least one recent study id exists.
        if (isFromProfileWithGlobal && MainApp.studyManager != null && MainApp.studyManager.getRecentStudyIds().size() > 0) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        // Cached lists are used only when both languages and countries are present. Otherwise
        // everything is fetched again.
        if (SplashActivity.languages != null && SplashActivity.countries != null) {
            languageBeanList = SplashActivity.languages;
            // When drafts are allowed, the country list is rebuilt from allCountries, so countries
            // that were filtered out for having only draft languages reappear.
            if (isDraftLanguageAvailable) {
                SplashActivity.countries = new ArrayList<>();
                SplashActivity.countryItems = new ArrayList<>();
                countryItems = new ArrayList<>();
                SplashActivity.countries.addAll(SplashActivity.allCountries);
                for (LanguageCountryModel.Countries country : SplashActivity.countries) {
                    CountryItem item = new CountryItem();
                    item.setCountryId(country.getCountry_id());
                    item.setName(country.getName());
                    item.setPinpointEnable(country.getIsPinpointEnable());
                    item.setIsoCode2(country.getIsoCode2());
                    item.setIsoCode3(country.getIsoCode3());
                    item.setTelehealthEnabled(country.isTelehealthEnabled());
                    item.setBaseUrlServerless(country.getBaseUrlServerless());
                    item.setBaseUrl(country.getBaseUrl());
                    item.setGroupName(country.getGroupName());
                    item.setServerlessWebSocketUrl(country.getServerlessWebSocketUrl());
                    countryItems.add(item);
                }
                SplashActivity.countryItems.addAll(countryItems);
            }
            // Point countryList at the static list, so later changes to the cache are seen here as
            // well.
            countryList = SplashActivity.countries;
            applyLoadedData();
        } else {
            loadLanguageCountryData();
        }
        EventBus.getDefault().register(this); // Register EventBus
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isExiting = true;
        EventBus.getDefault().unregister(this); // Unregister EventBus
    }
    @org.greenrobot.eventbus.Subscribe
    public void onLanguageSelect(LanguageSelectEvent event) {
        SplashActivity.countryItems = new ArrayList<>();
        countryItems = new ArrayList<>();
        MainApp.dataProvider.getCountries(
                MainApp.dataProvider.getStudyId(), event.getLanguage().getLanguageId())
                .compose(ObservableUtils.applyDefault())
                .subscribe(result -> onLanguageCountriesLoaded(event, result), this::onCountriesLoadError);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RTLSupport.setUIChangesForRTLLanguages(this, countryArrow, R.drawable.ic_backward_arrow, RTLSupport.ViewType.IMAGE_SOURCE);
        RTLSupport.setUIChangesForRTLLanguages(this, languageArrow, R.drawable.ic_backward_arrow, RTLSupport.ViewType.IMAGE_SOURCE);
        // As in onCreate, a missing cache starts a full load that shows the progress dialog.
        if (SplashActivity.languages != null && SplashActivity.countries != null) {
            languageBeanList = SplashActivity.languages;
            countryList = SplashActivity.countries;
            languageBeanListCopy = SplashActivity.allLanguages;
            countryBeanList = SplashActivity.allCountries;
            languageItems = SplashActivity.languageItems;
            languageItemsCopy = SplashActivity.allLanguageItems;
            countryItems = SplashActivity.countryItems;
            applyLoadedData();
        } else {
            loadLanguageCountryData();
        }
    }
    /**
     * Copies every field of the country at pos in SplashActivity.countryItems into preferences and
     * hands its socket URL to WebSocketManager. pos must be a valid index into that list.
     */
    public void saveCountrySelection(int pos) {
        countryItems = new ArrayList<>();
        countryItems = SplashActivity.countryItems;
        if (countryItems != null) {
            PreferenceStore.get(true).edit().putString("countryId", countryItems.get(pos).getCountryId()).apply();
            PreferenceStore.get(true).edit().putString("countryName", countryItems.get(pos).getName()).apply();
            PreferenceStore.get(true).edit().putString("countryIsoCode", countryItems.get(pos).getIsoCode()).apply();
            PreferenceStore.get(true).edit().putString("countryIsoCode2", countryItems.get(pos)
                    .getIsoCode2()).apply();
            PreferenceStore.get(true).edit().putString("baseUrlServerless", countryItems.get(pos).getBaseUrlServerless()).apply();
            PreferenceStore.get(true).edit().putString("countryBaseURL", countryItems.get(pos).getBaseUrl()).apply();
            // The chosen country's server is the one the app talks to from now on (ApiClient).
            PreferenceStore.get(true).edit().putBoolean("country", true).apply();
            PreferenceStore.get(true).edit().putBoolean("isTelehealthEnable", countryItems.get(pos)
                    .isTelehealthEnabled()).apply();
            PreferenceStore.get(true).edit().putString("groupName", countryItems.get(pos)
                    .getGroupName()).apply();
            PreferenceStore.get(true).edit().putBoolean("isPinpointEnable", countryItems.get(pos)
                    .isPinpointEnable()).apply();
            PreferenceStore.get(true).edit().putString("serverlessWebSocketUrl", countryItems.get(pos)
                    .getServerlessWebSocketUrl()).apply();
            // The socket URL goes to WebSocketManager right away, as well as into the stored
            // preference.
            WebSocketManager.INSTANCE.saveBaseUrl(countryItems.get(pos)
                    .getServerlessWebSocketUrl());
        }
    }

    /**
     * Stores the id, names and culture of the language at position in
     * SplashActivity.languageItems, and sets the PIN screen's module language. When the flag is
     * false, it also switches Applanga and restarts the activity after the update.
     */
    public void saveLanguageSelection(int position, boolean isAppLangauageEnabledAndOnlyOneLanguageAvailable) {
        languageItems = new ArrayList<>();
        languageItems = SplashActivity.languageItems;
        if (languageItems != null) {
            PreferenceStore.get(true).edit().putString("languageId", languageItems.get(position).getLanguageId()).apply();
            PreferenceStore.get(true).edit().putString("languageName", languageItems.get(position).getLanguageName()).apply();
            PreferenceStore.get(true).edit().putString("languageDisplayName", languageItems.get(position).getDisplayName()).apply();
            PreferenceStore.get(true).edit().putString("languageCulture", languageItems.get(position)
                    .getLanguageCulture()).apply();
            PreferenceStore.get(true).edit().putString("languageCultureFull", languageItems.get(position)
                    .getLanguageCulture()).apply();
            PinCodeActivity.module_language = languageItems.get(position).getLanguageCulture(); // For PIN Code
            // Passing false leads to restartSelf once Applanga.update calls back. The stored
            // languageDisplayName then prevents the restarted instance from auto-selecting again.
            if (!isAppLangauageEnabledAndOnlyOneLanguageAvailable) {
                Applanga.setLanguage(languageItems.get(position).getLanguageCulture());
                Applanga.update(success -> restartSelf());
            }
        }
    }
    /**
     * Picks the language whose culture matches the device locale tag. Otherwise it picks the item
     * with the fixed id, or position 0 if that id is absent. The chosen language is saved with a
     * restart.
     */
    public void autoSelectLanguageByLocale() {
        this.languageItems = new ArrayList<>();
        this.languageItems = SplashActivity.languageItems;
        // The device-wide configuration is used rather than this activity's resources, which
        // setAppLocale may already have changed.
        String localeCode = Resources.getSystem().getConfiguration().locale.toLanguageTag();
        if (localeCode != null && !localeCode.isEmpty() && this.languageItems != null) {
            boolean languageFound = false;
            int defaultPosition = 0;
            int count = 0;
            for (LanguageItem languageItem : this.languageItems) {
                String languageCulture = languageItem.getLanguageCulture();
                // The match is exact, so a system tag of de-DE selects an item with culture de-DE
                // but not one with de or de_DE. With cultures [en-US, de-DE], count is 1 at the
                // match.
                if (languageCulture.equals(localeCode)) {
                    Applanga.setText(this.languageValue, this.languageItems.get(count).getDisplayName());
                    selectedLanguageName = languageItems.get(count).getDisplayName();
                    saveLanguageSelection(count, false);
                    languageFound = true;
                    break;
                }
                // Remembers where the item with this fixed id sits. The loop stops at the first
                // locale match, so this only matters when nothing matches.
                if (languageItem.getLanguageId().equals("ca0af64b-9a40-11e9-8a9c-12046093208c")) {
                    defaultPosition = count;
                }
                ++count;
            }
            if (!languageFound) {
                Applanga.setText(this.languageValue, this.languageItems.get(defaultPosition).getDisplayName());
                selectedLanguageName = languageItems.get(defaultPosition).getDisplayName();
                saveLanguageSelection(defaultPosition, false);
            }
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        newBase = Applanga.wrapContext(newBase);
        super.attachBaseContext(newBase);
    }
}
