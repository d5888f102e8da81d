/*
 * Collects where a visit takes place: a country code and phone number, plus an address for a
 * telehealth home visit. initialize prefills the fields from the task, either the site-team task's
 * visit address or the telehealth task's stored contact details. onNext checks the fields and
 * builds a VisitAddress. A TeleHealthTask keeps that address on its appointment info and moves on
 * at once. Any other task sends it to the service for its status response's appointment id, and
 * moves on only after the server accepts it.
 */
package com.thread.TURBO.ui.layout.telehealth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.body.VisitAddress;
import com.thread.TURBO.task.SiteTeamVisitTask;
import com.thread.TURBO.task.TeleHealthTask;
import com.thread.TURBO.utils.Util;

import callbacks.ResultCallback;
import okhttp3.ResponseBody;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * The phone number (and, for a home visit, the address) where a visit takes place. While booking
 * it is kept on the task and sent once the slot is booked; for a phone call the site team booked
 * it is sent at once for that appointment.
 */
public class VisitContactStepLayout extends LinearLayout implements StepLayout {

    private final Task task;
    private StepCallbacks callbacks;
    private Step step;
    private EditText countryCodeView;
    private EditText phoneNumberView;
    private EditText addressView;

    public VisitContactStepLayout(Context context) {
        super(context);
        task = ((ViewTaskActivity) context).getTask();
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_visit_contact, this, true);
        countryCodeView = findViewById(R.id.et_country_code);
        phoneNumberView = findViewById(R.id.et_phone_number);
        addressView = findViewById(R.id.et_address);
        VisitAddress known = task instanceof SiteTeamVisitTask ? ((SiteTeamVisitTask) task).getVisitAddress()
                : ((TeleHealthTask) task).getAppointmentInfo().getContactDetails();
        if (known != null) {
            countryCodeView.setText(known.countryCode);
            phoneNumberView.setText(known.phoneNumber);
            addressView.setText(known.address);
        }
        // A site-team task never shows the address field, so its contact is sent with no address.
        boolean homeVisit = task instanceof TeleHealthTask
                && "Homevisit".equals(((TeleHealthTask) task).getAppointmentInfo().getSelectedVisitType());
        addressView.setVisibility(homeVisit ? VISIBLE : GONE);
        findViewById(R.id.btn_contact_next).setOnClickListener(this::onNext);
    }

    private void onNext(View view) {
        VisitAddress contact = new VisitAddress();
        contact.countryCode = countryCodeView.getText().toString().trim();
        contact.phoneNumber = phoneNumberView.getText().toString().trim();
        // The phone number is checked before the country code, so when both are empty only the
        // phone error shows.
        if (contact.phoneNumber.isEmpty()) {
            phoneNumberView.setError(getContext().getString(R.string.label_enter_phone_number));
            return;
        }
        if (contact.countryCode.isEmpty()) {
            countryCodeView.setError(getContext().getString(R.string.visit_country_code));
            return;
        }
        // A hidden address field is never read, so any prefilled address it holds is not sent.
        if (addressView.getVisibility() == VISIBLE) {
            contact.address = addressView.getText().toString().trim();
        }
        // The same result object is saved on both paths below.
        StepResult<VisitAddress> stepResult = new StepResult<>(step);
        stepResult.setResult(contact);
        if (task instanceof TeleHealthTask) {
            ((TeleHealthTask) task).getAppointmentInfo().setContactDetails(contact);
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
            return;
        }
        // On failure an alert is shown and the step stays open, so the user can press next again.
        MainApp.teleHealthService.updateVisitAddress(((SiteTeamVisitTask) task).getStatusResponse().appointmentId, contact,
                new ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody result) {
                        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
                    }

                    @Override
                    public void onFailure(CharSequence message) {
                        Util.showAlertDialog(getContext(), String.valueOf(message));
                    }

                    @Override
                    public void onError(Throwable error) {
                        Util.showAlertDialog(getContext(), error.getMessage());
                    }
                });
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
