/*
 * Shows the scheduled visit's date and time and the site address as one step of a step-based task,
 * and lets the user open that address or move on. initialize inflates the layout, fills the date
 * line at once from the stored appointment status, then requests the site address. The address
 * callback hides the progress bar and then does one of three things: builds a comma-joined address
 * into addressBuilder, shows a "no address" placeholder, or shows an error dialog. Tapping the
 * address passes addressText to SiteTeamVisitActivity only once addressBuilder holds text. The
 * next button and the back event both report through the StepCallbacks given to setCallbacks, so
 * setCallbacks must run before any tap or back press.
 */
package com.thread.TURBO.ui.layout.telehealth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applanga.android.Applanga;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.InpersonSiteAddress;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.SiteTeamVisitActivity;
import com.thread.TURBO.utils.Util;

import java.util.Date;

import app.logging.AppLogger;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.TextUtils;

import app.schedule.TeleHealthService;

import callbacks.ResultCallback;

public class SiteTeamViewLocationStepLayout extends RelativeLayout implements StepLayout,View.OnClickListener {

    private StepCallbacks callbacks;
    private Step step;
    /**
     * Set only by the single-argument constructor; the activity cast in onClick and the null check
     * in showErrorDialog both depend on it.
     */
    private Context context;
    private StepResult stepResult;
    /**
     * String copy of the joined address handed to the activity on tap; stays null until
     * showAddress finds at least one non-empty part.
     */
    private String addressText;
    private TextView addressView;
    private TextView visitDateTimeView;
    private TeleHealthService healthApi;
    /**
     * Recreated on each initialize and filled only by showAddress; whether it is empty decides if
     * an address tap does anything.
     */
    private StringBuilder addressBuilder;
    private TextView addressTitleView;
    private ProgressBar progressBar;

    public SiteTeamViewLocationStepLayout(Context context) {
        super(context);
        this.context = context;
    }

    public SiteTeamViewLocationStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SiteTeamViewLocationStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // Keeps a result already held, otherwise starts a new one for this step; the result
        // argument passed in is not read.
        stepResult = stepResult != null ? stepResult :
                new StepResult<>(step);
        healthApi = MainApp.teleHealthService;
        addressBuilder = new StringBuilder();

        // Inflates with attachToRoot true, so the returned view is this layout and the lookups
        // below search its new children.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_inperson_viewlocation, this, true);
        addressView = inflate.findViewById(R.id.txt_address);
        addressTitleView = inflate.findViewById(R.id.txt_address_title);
        visitDateTimeView = inflate.findViewById(R.id.txt_visit_date_time);
        progressBar = inflate.findViewById(R.id.progressBar);
        addressView.setOnClickListener(this::onClick);
        Button btnNext = inflate.findViewById(R.id.btn_visit_next);
        btnNext.setOnClickListener(this::onClick);

        // The date line comes from stored data right away, while the address arrives later through
        // a callback, so the progress bar stays visible until that callback runs.
        getDateAndTimeForVisit();
        getVisitAddress();
        setFilterTouchesWhenObscured(true);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Back is always handled here by asking the host for the previous step; returning true
        // stops any default back handling.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return true;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.txt_address:
                // Taps on the address do nothing until showAddress has put text into the builder,
                // for example while the request is still pending or when every part was empty.
                if(!TextUtils.isEmpty(addressBuilder)) {
                    ((SiteTeamVisitActivity) context).openAddress(addressText);
                }
                break;
            case R.id.btn_visit_next:
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
                break;
        }
    }

    private void getDateAndTimeForVisit(){
        TeleHealthAppointmentStatusResponse statusResponse = MainApp.studyManager.getTeleHealthAppointmentStatus();

        // visitTime goes to the Date constructor, so it is read as milliseconds since the epoch;
        // date and time are formatted by separate helpers.
        String date = Util.localizationDate(new Date(statusResponse.visitTime), "telehealth");
        String time =  Util.localizationTime(new Date(statusResponse.visitTime));

        // English fallback for the joining word, replaced by the translated LABEL_AT entry only
        // when localization is enabled.
        String atLabel = "at";

        if (LanguageConfirmationActivity.isLocalizationEnabled())
            atLabel = Applanga.getString("LABEL_AT", atLabel);

        // The date fills the first line, and the label and time form the second.
        Applanga.setText(visitDateTimeView, date+"\n"+ atLabel +" "+time);
    }

    private void getVisitAddress(){
        healthApi.fetchSiteAddress(new ResultCallback<InpersonSiteAddress>() {
            @Override
            public void onSuccess(InpersonSiteAddress response) {
                // A null body counts as no address: the title is hidden but keeps its space, and
                // the placeholder text is drawn in light grey.
                if(response!=null){
                    progressBar.setVisibility(GONE);
                    showAddress(response);
                }else{
                    progressBar.setVisibility(GONE);
                    addressTitleView.setVisibility(View.INVISIBLE);
                    Applanga.setText(addressView,R.string.no_address_found);
                    addressView.setTextColor(getResources().getColor(R.color.th_text_light_grey));
                }

            }

            @Override
            public void onError(Throwable throwable) {
                // Both failure paths hide the spinner and show the message in a dialog; this one
                // logs a fixed text instead of the throwable.
                AppLogger.error(getClass(),"Throwable message");
                progressBar.setVisibility(GONE);
                showErrorDialog(throwable.getMessage());
            }

            @Override
            public void onFailure(CharSequence message) {
                AppLogger.logMessage("VISITADDRESS ","message "+message);
                progressBar.setVisibility(GONE);
                showErrorDialog(message.toString());
            }
        });
    }

    /**
     * Appends the non-empty parts in the order street, city, state, country, zipcode, and puts ",
     * " before a part only when the builder already has text. For example, an empty street, city
     * "Springfield", state "IL" and zipcode "62701" give "Springfield, IL, 62701". The name never
     * enters the builder; when present it replaces the title text.
     */
    private void showAddress(InpersonSiteAddress address){
        if(!TextUtils.isEmpty(address.name)){
            Applanga.setText(addressTitleView,address.name);
        }

        if(!TextUtils.isEmpty(address.address)){
            addressBuilder.append(address.address);
        }

        if(!TextUtils.isEmpty(address.city)){
            if(!TextUtils.isEmpty(addressBuilder)){
                addressBuilder.append(", "+address.city);
            }else{
                addressBuilder.append(address.city);
            }
        }

        if(!TextUtils.isEmpty(address.state)){
            if(!TextUtils.isEmpty(addressBuilder)){
                addressBuilder.append(", "+address.state);
            }else{
                addressBuilder.append(address.state);
            }
        }

        if(!TextUtils.isEmpty(address.country)){
            if(!TextUtils.isEmpty(addressBuilder)){
                addressBuilder.append(", "+address.country);
            }else{
                addressBuilder.append(address.country);
            }
        }

        if(!TextUtils.isEmpty(address.zipcode)){
            if(!TextUtils.isEmpty(addressBuilder)){
                addressBuilder.append(", "+address.zipcode);
            }else{
                addressBuilder.append(address.zipcode);
            }
        }

        // At least one part was present, so the joined text is shown and kept as a String for the
        // tap handler.
        if(!TextUtils.isEmpty(addressBuilder)){
            Applanga.setText(addressView,addressBuilder);
            addressText = addressBuilder.toString();

        }

        // Every part was empty, so the placeholder is shown in grey; addressText stays null and
        // taps stay ignored.
        if(TextUtils.isEmpty(addressBuilder)){
            Applanga.setText(addressView,R.string.no_address_found );
            addressView.setTextColor(getResources().getColor(R.color.th_text_light_grey));
        }

    }

    /**
     * Shows the given message in a non-cancelable dialog.
     * @param message text to show
     */
    public void showErrorDialog(String message){
        // Nothing is shown when context is null, as it is for layouts built with the two- or
        // three-argument constructors.
        if (context != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            // Message and OK button are set through Applanga, and cancel is turned off, so back
            // presses and outside taps do not close the dialog; only OK does.
            Applanga.setPositiveButton(Applanga.setMessage(dialogBuilder,message),
                    Applanga.getString(getResources(), R.string.label_ok),
                    (dialog, which) -> dismissDialog(dialog, which))
                    .setCancelable(false)
                    .create().show();
        }
    }

    /**
     * Target of the OK button; it closes the dialog and ignores which button was pressed.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
