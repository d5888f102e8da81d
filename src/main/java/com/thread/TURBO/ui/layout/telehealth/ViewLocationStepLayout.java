/*
 * Shows the scheduled visit's date and time and the site address as a task step, and lets the user
 * open the address in TeleHealthActivity or continue. initialize inflates the layout, formats the
 * date line from the stored appointment status, then starts the site address request. The callback
 * hides the progress bar and does one of three things: joins the address parts with commas, shows
 * a "no address" placeholder, or opens an error dialog. The address tap and the next button depend
 * on addressBuilder and on StepCallbacks, so setCallbacks must run before user input.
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
import com.thread.TURBO.ui.TeleHealthActivity;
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

public class ViewLocationStepLayout extends RelativeLayout implements StepLayout,View.OnClickListener {

    private StepCallbacks callbacks;
    private Step step;
    /**
     * Assigned only by the single-argument constructor; the TeleHealthActivity cast in onClick and
     * the guard in showErrorDialog rely on it.
     */
    private Context context;
    private StepResult stepResult;
    /**
     * Joined address passed to the activity on tap; remains null until showAddress adds at least
     * one non-empty part.
     */
    private String addressText;
    private TextView addressView;
    private TextView visitDateTimeView;
    private TeleHealthService healthApi;
    /**
     * New on every initialize and filled only by showAddress; an empty builder makes the address
     * tap a no-op.
     */
    private StringBuilder addressBuilder;
    private TextView addressTitleView;
    private ProgressBar progressBar;

    public ViewLocationStepLayout(Context context) {
        super(context);
        this.context = context;
    }

    public ViewLocationStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewLocationStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // Reuses a result already held, otherwise creates one for this step; the result parameter
        // is ignored.
        stepResult = stepResult != null ? stepResult :
                new StepResult<>(step);
        healthApi = MainApp.teleHealthService;
        addressBuilder = new StringBuilder();

        // attachToRoot is true, so the inflated children become children of this layout and the
        // findViewById calls search them.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_inperson_viewlocation, this, true);
        addressView = inflate.findViewById(R.id.txt_address);
        addressTitleView = inflate.findViewById(R.id.txt_address_title);
        visitDateTimeView = inflate.findViewById(R.id.txt_visit_date_time);
        progressBar = inflate.findViewById(R.id.progressBar);
        addressView.setOnClickListener(this::onClick);
        Button btnNext = inflate.findViewById(R.id.btn_visit_next);
        btnNext.setOnClickListener(this::onClick);

        // The date text is set immediately, while the address comes back asynchronously, so the
        // spinner stays until that callback runs.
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
        // Back always moves to the previous step through the host, and true tells the caller the
        // event is handled.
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
                // Ignores taps while no address has been built, e.g. before the request returns or
                // when all parts came back empty.
                if(!TextUtils.isEmpty(addressBuilder)) {
                    ((TeleHealthActivity) context).openAddress(addressText);
                }
                break;
            case R.id.btn_visit_next:
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
                break;
        }
    }

    private void getDateAndTimeForVisit(){
        TeleHealthAppointmentStatusResponse statusResponse = MainApp.studyManager.getTeleHealthAppointmentStatus();

        // visitTime is passed to Date, which reads it as epoch milliseconds; the date and time
        // strings are produced separately.
        String date = Util.localizationDate(new Date(statusResponse.visitTime), "telehealth");
        String time =  Util.localizationTime(new Date(statusResponse.visitTime));

        // Default joining word, swapped for the translated LABEL_AT entry only when localization
        // is on.
        String atLabel = "at";

        if (LanguageConfirmationActivity.isLocalizationEnabled())
            atLabel = Applanga.getString("LABEL_AT", atLabel);

       // The date goes on the first line, and the label and time on the second.
       Applanga.setText(visitDateTimeView, date+"\n"+ atLabel +" "+time);
    }

    private void getVisitAddress(){
        healthApi.fetchSiteAddress(new ResultCallback<InpersonSiteAddress>() {
            @Override
            public void onSuccess(InpersonSiteAddress response) {
                // A null response is treated as no address: the title becomes invisible, keeping
                // its space, and a grey placeholder replaces the address.
                if(response != null){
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
                // Both error callbacks hide the spinner and show their message in a dialog; this
                // one logs a fixed string rather than the throwable.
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
     * Joins the non-empty parts in the order street, city, state, country, zipcode, adding ", "
     * only when the builder already has text. For example, a street "12 Main St", an empty city
     * and country "US" give "12 Main St, US". The site name sets the title view only and never
     * joins the address.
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

        // Some part was present, so the text is shown and a String copy is kept for onClick.
        if(!TextUtils.isEmpty(addressBuilder)){
            Applanga.setText(addressView,addressBuilder);
            addressText = addressBuilder.toString();

        }

        // No part was present, so the grey placeholder is shown and addressText stays null.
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
        // Skipped when context is null, which happens with the two- and three-argument
        // constructors.
        if (context != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

            // Message and OK button go through Applanga, and cancel is disabled, so only the OK
            // button closes the dialog.
            Applanga.setPositiveButton(Applanga.setMessage(dialogBuilder,message),
                    Applanga.getString(getResources(), R.string.label_ok),
                    (dialog, which) -> dismissDialog(dialog, which))
                    .setCancelable(false).create().show();
        }
    }

    /**
     * Called by the OK button; it dismisses the dialog and ignores which.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
