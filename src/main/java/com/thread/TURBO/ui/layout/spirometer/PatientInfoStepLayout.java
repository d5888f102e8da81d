/*
 * Collects a patient's birth date, gender, ethnicity, height and weight in one step of a
 * step-based flow, pre-filling the fields from a previous StepResult or, failing that, from the
 * stored profile. Gender and ethnicity come from list dialogs and the birth date from a date
 * picker capped at eighteen years back. The picked date is also kept as text in the static
 * formattedDob, which validation parses back. On Next, validateAndSave maps the shown gender and
 * ethnicity text to integer codes through one of two lookup tables, posts a PatientData event and
 * rebuilds answers, which onClick stores in the result before handing it to the step callbacks.
 * initialize must run before any click, since it binds the views and builds both tables.
 */
package com.thread.TURBO.ui.layout.spirometer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import prefs.PreferenceStore;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.applanga.android.Applanga;
import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.PatientData;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.logging.AppLogger;

import org.greenrobot.eventbus.EventBus;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.LanguageUtils;
import org.talberia.backbone.utils.TextUtils;

public class PatientInfoStepLayout extends LinearLayout implements StepLayout, View.OnClickListener {

    /**
     * Assigned by the ButterKnife binding when initialize calls ButterKnife.bind; these fields are
     * null until then.
     */
    @BindView(R.id.next_btn) Button mBtNext;
    @BindView(R.id.dob_et) EditText mEtDob;
    @BindView(R.id.gender_et) EditText mEtGender;
    @BindView(R.id.height_et) EditText mEtHeight;
    @BindView(R.id.weight_et) EditText mEtWeight;
    @BindView(R.id.ethnicity_et) EditText mEtEthnicity;
    @BindView(R.id.height_Tl) TextInputLayout mTLHeight;
    @BindView(R.id.weight_Tl) TextInputLayout mTLWeight;

    private Step step;

    /**
     * Never null after initialize, which creates a fresh StepResult when none is passed in.
     */
    private StepResult<Object> result;
    /**
     * The map stored as the step result, either restored from the previous result or rebuilt by
     * validateAndSave.
     */
    private Map<String, Object> answers;

    /**
     * Static, so every instance of this layout shares one value and it outlives any single
     * instance. It holds the birth date as MMM dd, yyyy text in the selected locale or English,
     * and keeps its initial text until a date is restored, loaded or picked.
     */
    private static String formattedDob = "dob";
    private StepCallbacks callbacks;
    /**
     * Maps the key text from patient_info_keys to its integer code; validateAndSave uses it when
     * no language has been selected.
     */
    private HashMap<String, Integer> englishCodes;
    /**
     * Maps the localized option text shown in the pickers to the same codes. initialize fills it
     * by index from getOptions.
     */
    private HashMap<String, Integer> localizedCodes;
    private Context context;
    /**
     * Set by showOptionPicker only when a language is selected. onLocalizedOptionPicked reads it
     * to turn the tapped index into text.
     */
    String[] localizedOptions = null;
    public PatientInfoStepLayout(Context context) {
        super(context);
        this.context = context;
    }

    public PatientInfoStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PatientInfoStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Saves whatever the result currently holds under ACTION_PREV, without validation.
        // Returning false lets the back event continue to its default handling.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        return false;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        this.result = result == null ? new StepResult<>(step) : result;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates into this view and binds the fields; every later step of initialize depends on
        // the bound views.
        ButterKnife.bind(this, inflater.inflate(R.layout.layout_patient_info, this, true));

        englishCodes = new HashMap<>();
        localizedCodes = new HashMap<>();

        String[] patientInfoKeys = Applanga.getStringArray(getResources(), R.array.patient_info_keys);
        int[] patientInfoValues = getResources().getIntArray(R.array.patient_info_values);

        // Pairs key i with value i, so patient_info_values needs at least as many entries as the
        // keys, and at most eight keys fit the two gender and six ethnicity options. Example: i =
        // 3 maps getOptions(false)[1] to patientInfoValues[3].
        for (int i = 0; i < patientInfoKeys.length; i++) {
            englishCodes.put(patientInfoKeys[i], patientInfoValues[i]);
            // The first two keys are genders, the rest are ethnicities
            if (i < 2){
                localizedCodes.put(getOptions(true)[i], patientInfoValues[i]);
            } else{
                localizedCodes.put(getOptions(false)[i - 2], patientInfoValues[i]);
            }



        }

        // One five-character limit is shared by height and weight, so 172.5 fits but 1725.5 is cut
        // to its first five characters.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(5);
        mEtHeight.setFilters(FilterArray);
        mEtWeight.setFilters(FilterArray);

        mBtNext.setOnClickListener(this);

        // The touch handler installs the date picker's click listener; see attachDatePicker.
        mEtDob.setOnTouchListener((view, motionEvent) -> onDobTouch(view, motionEvent));

        // A previous result takes priority over the profile and its stored texts are shown again.
        // String.valueOf turns a missing key into the text null.
        if (this.result.getResult() != null) {
            answers = (Map<String, Object>) this.result.getResult();
            Applanga.setText(mEtDob, Util.localizationDate((((Date) answers.get("dob"))),"edro"));
            // formattedDob is reset only when the stored dob is a Date, so validation can parse it
            // back with the matching locale.
            if (answers.get("dob") instanceof Date) {
                Locale dobLocale = LanguageConfirmationActivity.isLanguageSelected()
                        ? LanguageUtils.getLocaleFromSelectedLanguage(PreferenceStore.getPreferences(true).getString("languageCulture", "en"))
                        : Locale.ENGLISH;
                formattedDob = new SimpleDateFormat("MMM dd, yyyy", dobLocale).format((Date) answers.get("dob"));
            }
            Applanga.setText(mEtGender, String.valueOf(answers.get("gender")));
            Applanga.setText(mEtEthnicity, String.valueOf(answers.get("ethnicity")));
            Applanga.setText(mEtHeight, String.valueOf(answers.get("height")));
            Applanga.setText(mEtWeight, String.valueOf(answers.get("weight")));

        } else {
            // With no previous result, only birth date and gender are pre-filled from the profile;
            // ethnicity, height and weight stay empty.
            Profile profile = MainApp.profileRepository.getProfile();
            if (profile != null) {
                if (!TextUtils.isEmpty(profile.getParticipantMeta().birthDate) && profile.getParticipantMeta().birthDate != null) {


                    SimpleDateFormat in ;
                    SimpleDateFormat out ;
                    // The profile stores yyyy-MM-dd. It is reformatted as MMM dd, yyyy in the same
                    // locale validateAndSave later parses with.
                    if (!LanguageConfirmationActivity.isLanguageSelected()) {
                        in  = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        out = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
                    } else {
                        Locale lang = LanguageUtils.getLocaleFromSelectedLanguage(PreferenceStore.getPreferences(true).getString("languageCulture", "en"));
                        in  = new SimpleDateFormat("yyyy-MM-dd", lang);
                        out = new SimpleDateFormat("MMM dd, yyyy", lang);
                    }
                    try {
                        Date parsed = in.parse(profile.getParticipantMeta().birthDate);

                        Applanga.setText(mEtDob, Util.localizationDate(parsed ,"edro"));
                        formattedDob = out.format(parsed);
                    } catch (ParseException e) {
                        AppLogger.error(getClass(), e);
                    }
                }
                if (!TextUtils.isEmpty(profile.getParticipantMeta().gender) && profile.getParticipantMeta().gender != null) {
                    // Lower-casing lets MAN or Woman match too. Any other value leaves the field
                    // empty and is only logged.
                    switch (profile.getParticipantMeta().gender.toLowerCase()) {
                        case "man":
                            Applanga.setText(mEtGender, Applanga.getString(MainApp.appContext.getResources(), R.string.male));
                            break;
                        case "woman":
                            Applanga.setText(mEtGender, Applanga.getString(MainApp.appContext.getResources(), R.string.female));
                            break;
                        default:
                            AppLogger.debug(getClass(), "No case passed");

                    }
                }
            }
        }

        mEtGender.setOnClickListener(this);
        mEtEthnicity.setOnClickListener(this);

        String heightHint = Applanga.getString(getResources(), R.string.label_height) + " " + Applanga.getString(getResources(), R.string.label_cm) ;
        String weightHint = Applanga.getString(getResources(), R.string.label_weight) + " " + Applanga.getString(getResources(), R.string.label_kg);

        mTLHeight.setHint(heightHint);
        mTLWeight.setHint(weightHint);

        // Discards touches while another window obscures this view.
        setFilterTouchesWhenObscured(true);
    }

    private boolean onDobTouch(View view, MotionEvent motionEvent) {
        // Returning false lets the touch continue to the EditText, so the click listener just
        // installed handles the click that follows.
        attachDatePicker((EditText) view);
        return false;
    }

    private static void updateDobField(Calendar calendar, EditText editText, DatePicker view, int year, int month, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // This locale must match the one validateAndSave parses with, or the parse fails and Next
        // is rejected.
        if (LanguageConfirmationActivity.isLanguageSelected()) {

            String languageName = PreferenceStore.getPreferences(true).getString("languageCulture", "en");
            Locale lang = LanguageUtils.getLocaleFromSelectedLanguage(languageName);
            SimpleDateFormat out= new SimpleDateFormat("MMM dd, yyyy", lang);
            formattedDob = out.format(calendar.getTime());

        }else {
            SimpleDateFormat out = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);

            formattedDob = out.format(calendar.getTime());
        }
        Applanga.setText(editText, Util.localizationDate(calendar.getTime(),"edro"));
    }

    private void showDatePickerDialog(DatePickerDialog.OnDateSetListener listener, Calendar calendar, Calendar maxDate, View v) {
        // Opens at the calendar's year, month and day; DatePickerDialog months are zero-based,
        // like Calendar's.
        DatePickerDialog dueDateDialog = new DatePickerDialog(context,
                listener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // Dates after maxDate cannot be chosen in the picker.
        dueDateDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        dueDateDialog.show();
    }

    private void onHeightPicked(NumberPicker feetNp, NumberPicker inchNp, DialogInterface dialog, int which) {
        // Builds text such as 5'7" from feet 5 and inches 7; showHeightPicker reads the same shape
        // back.
        final String heightInFeets = feetNp.getValue() + "\'" + inchNp.getValue() + "\"";
        Applanga.setText(mEtHeight, heightInFeets);
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * which is the index into localizedOptions as shown by setItems, so the field must not change
     * between showing and tapping.
     */
    private void onLocalizedOptionPicked(EditText editText, DialogInterface dialogInterface, int which) {
        Applanga.setText(editText, localizedOptions[which]);

    }

    private static void onOptionPicked(EditText editText, String[] options, DialogInterface dialogInterface, int which) {
        // which indexes the same array that was passed to setItems.
        Applanga.setText(editText, options[which]);
    }

    /**
     * Each touch builds a new calendar at the current time and replaces the click listener, so the
     * dialog opens from the current date. The cap keeps today's month and day and lowers the year
     * by 18, making the latest selectable birth date exactly eighteen years back.
     */
    private void attachDatePicker(EditText dueDateEditText) {
        Calendar myCalendar = Calendar.getInstance();
        Calendar maxDueDate = Calendar.getInstance();
        maxDueDate.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) - 18);

        DatePickerDialog.OnDateSetListener dueDateListener = (view, year, monthOfYear, dayOfMonth) ->
                updateDobField(myCalendar, dueDateEditText, view, year, monthOfYear, dayOfMonth);
        dueDateEditText.setOnClickListener(view ->
                showDatePickerDialog(dueDateListener, myCalendar, maxDueDate, view));
    }

    private void showHeightPicker() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_height_view, this, false);
        builder.setView(rootView);

        NumberPicker feetNp = rootView.findViewById(R.id.feet_np);
        NumberPicker inchNp = rootView.findViewById(R.id.inch_np);

        // Feet run from 3 to 8 and inches from 0 to 11, giving heights from 3'0" to 8'11".
        feetNp.setMinValue(3);
        feetNp.setMaxValue(8);
        inchNp.setMinValue(0);
        inchNp.setMaxValue(11);

        if (TextUtils.isEmpty(mEtHeight.getText())) {
            feetNp.setValue(feetNp.getMinValue());
            inchNp.setValue(inchNp.getMinValue());
        } else {
            // Expects the shape written by onHeightPicked: for 5'10", charAt(0) gives 5 and
            // subSequence(2, 5) gives 10. Text in another shape makes Integer.valueOf throw
            // NumberFormatException.
            feetNp.setValue(Character.getNumericValue(mEtHeight.getText().toString().charAt(0)));
            int inch = Integer.valueOf(mEtHeight.getText().subSequence(2, mEtHeight.getText().length() - 1).toString());
            inchNp.setValue(inch);
        }

        Applanga.setPositiveButton(builder, Applanga.getString(getResources(), R.string.label_ok), (dialog, which) -> onHeightPicked(feetNp, inchNp, dialog, which));
        Dialog heightPickerDialog = builder.create();
        // Not cancelable, so the dialog closes only through OK, which always writes the picked
        // height.
        heightPickerDialog.setCancelable(false);
        heightPickerDialog.show();
    }

    private void showOptionPicker(String[] options, String title, EditText editText) {
         // With a language selected, the passed options are set aside and the localized texts from
         // getOptions are shown instead. The chosen text then matches a key in localizedCodes;
         // otherwise the resource array is shown and later looked up in englishCodes.
         if (LanguageConfirmationActivity.isLanguageSelected()) {
             // The gender field gets the two gender options; any other field gets the ethnicity
             // options.
             if (editText.equals(mEtGender)) {
                 localizedOptions = getOptions(true);
             } else {
                 localizedOptions = getOptions(false);
             }
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        Applanga.setTitle(builder, title);
        if (LanguageConfirmationActivity.isLanguageSelected()) {

            builder.setItems(localizedOptions, (dialogInterface, i) ->
                    onLocalizedOptionPicked(editText, dialogInterface, i));
        } else {
            builder.setItems(options, (dialogInterface, i) ->
                    onOptionPicked(editText, options, dialogInterface, i));
        }
        builder.create().show();
    }

    /**
     * Returns false without side effects if any field is empty or cannot be parsed. Otherwise it posts PatientData and
     * rebuilds answers.
     */
    private boolean validateAndSave() {
        if (TextUtils.isEmpty(mEtDob.getText()) || TextUtils.isEmpty(mEtGender.getText()) ||
                TextUtils.isEmpty(mEtHeight.getText()) || TextUtils.isEmpty(mEtWeight.getText()) | TextUtils.isEmpty(mEtEthnicity.getText())) {
            return false;
        }


        Date dob =null;

        // Parses formattedDob with the same locale that wrote it. On a parse failure validation
        // fails.
        if(LanguageConfirmationActivity.isLanguageSelected()) {
            String languageName = PreferenceStore.getPreferences(true).getString("languageCulture", "en");
            Locale lang = LanguageUtils.getLocaleFromSelectedLanguage(languageName);
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", lang);

            try {
                dob = dateFormat.parse(formattedDob);
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
        }else{
            // Without a selected language, the English MMM dd, yyyy text is read by the legacy
            // Date(String) parser.
            dob = new Date(formattedDob);
        }

        // Gender and ethnicity stay as displayed text and are converted to codes only for
        // PatientData.
        String gender = mEtGender.getText().toString();
        String ethnicity = mEtEthnicity.getText().toString();

        // Height and weight must be plain numbers; other text fails validation.
        float height;
        float weight;
        try {
            // Example: 172.5 parses to 172.5f, while 172,5 fails and Next is rejected.
            height = Float.parseFloat(mEtHeight.getText().toString());
            weight = Float.parseFloat(mEtWeight.getText().toString());
        } catch (NumberFormatException e) {
            return false;
        }

        PatientData patientData ;
        if (LanguageConfirmationActivity.isLanguageSelected()) {
            // A text with no entry in the chosen table gives a null code.
            patientData = new PatientData(dob, height, weight, localizedCodes.get(gender), localizedCodes.get(ethnicity));
        }else {
            patientData = new PatientData(dob, height, weight, englishCodes.get(gender), englishCodes.get(ethnicity));
        }
        // Posted before answers is rebuilt, so every subscriber on the default EventBus receives
        // it on each successful Next.
        EventBus.getDefault().post(patientData);

        // answers keeps the displayed text, and dob is stored as the Date that a restore shows
        // again.
        answers = new HashMap<>();
        answers.put("dob", dob);
        answers.put("gender", gender);
        answers.put("ethnicity", ethnicity);
        answers.put("height", mEtHeight.getText().toString());
        answers.put("weight", mEtWeight.getText().toString());
        // patient_id is added to the stored answers only, not to the posted PatientData.
        answers.put("patient_id", MainApp.dataProvider.getParticipantId());
        return true;
    }

    /**
     * initialize relies on this index order, pairing option i with key i for genders and with key
     * i + 2 for ethnicities.
     */
    public String[] getOptions(boolean isGender){

        if(isGender){
            // Gender options in the same order as the English keys
            String[] genderOptions = new String[]{
                    Applanga.getString(getResources(), R.string.male),
                    Applanga.getString(getResources(), R.string.female)
            };
            return genderOptions;
        }else{
            String[] ethnicityOptions = new String[]{
                    Applanga.getString(getResources(), R.string.caucasian),
                    Applanga.getString(getResources(), R.string.african_american),
                    Applanga.getString(getResources(), R.string.north_east_asian),
                    Applanga.getString(getResources(), R.string.south_east_asian),
                    Applanga.getString(getResources(), R.string.ethnicity_other),
                    Applanga.getString(getResources(), R.string.not_defined)
            };
            // Ethnicity options in the same order as the English keys
            return ethnicityOptions;
        }


    }


    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                // The result is set and passed on only after validation succeeds; otherwise the
                // step stays open and a message is shown.
                if (validateAndSave()) {
                    result.setResult(answers);
                    callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
                } else {
                    String message = Applanga.getString(getResources(), R.string.fill_in_all_fields);
                    showValidationError(message);
                }
                break;
            case R.id.gender_et:
                // These resource arrays are shown only when no language is selected, because
                // showOptionPicker swaps in localized options otherwise.
                String[] stringArray = Applanga.getStringArray(getResources(), R.array.gender_values);
                showOptionPicker(stringArray, Applanga.getString(getResources(), R.string.select_gender), (EditText) view);
                break;
            case R.id.ethnicity_et:
                String[] ethnicityArray = Applanga.getStringArray(getResources(), R.array.ethnicity_values);
                showOptionPicker(ethnicityArray, Applanga.getString(getResources(), R.string.select_ethnicity), (EditText) view);
                break;
            // Opens the feet-and-inches picker whenever a click from the height field reaches this
            // handler.
            case R.id.height_et:
                showHeightPicker();
                break;
        }
    }

    public void showValidationError(String message) {
        // A single OK button only dismisses the dialog and leaves the field contents as they were.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Applanga.setMessage(builder, message);
        String No = Applanga.getString(getResources(), R.string.label_ok);
        Applanga.setPositiveButton(builder, No, (dialog, which) ->
                dismissDialog(dialog, which)).create().show();

    }
}
