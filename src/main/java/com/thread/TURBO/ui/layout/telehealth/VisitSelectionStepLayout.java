/*
 * Lets the user pick a visit type as a task step. initialize inflates the layout and makes this
 * the click listener of the four cards. Then showAvailableVisits sets to visible each card whose
 * type string appears in the task's appointment info. A tap records the type both in a new step
 * result and in the task's appointment info, and asks the host for the next step. After that, an
 * update-home-visit or update-phone-call appointment type is turned into a reschedule.
 */
package com.thread.TURBO.ui.layout.telehealth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.thread.TURBO.R;
import com.thread.TURBO.common.TeleHealthAppointmentType;
import com.thread.TURBO.task.TeleHealthTask;

import java.util.List;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class VisitSelectionStepLayout extends RelativeLayout implements StepLayout, View.OnClickListener {

    CardView telehealthCard;

    CardView officeVisitCard;

    CardView homeVisitCard;

    CardView phoneCallCard;

    private StepCallbacks callbacks;
    private Step step;
    private StepResult stepResult;
    private TeleHealthTask task;

    public VisitSelectionStepLayout(Context context) {
        super(context);
        // Each constructor requires a ViewTaskActivity context whose task is a TeleHealthTask, or
        // the casts throw.
        task = (TeleHealthTask) ((ViewTaskActivity) context).getTask();
    }

    public VisitSelectionStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        task = (TeleHealthTask) ((ViewTaskActivity) context).getTask();
    }

    public VisitSelectionStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        task = (TeleHealthTask) ((ViewTaskActivity) context).getTask();
    }


    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // Keeps any result already held, otherwise starts one; the result argument is not read.
        stepResult = stepResult != null ? stepResult :
                new StepResult<>(step);

        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_choose_visit, this, true);
        telehealthCard = inflate.findViewById(R.id.cv_telehealth);
        telehealthCard.setOnClickListener(this);
        officeVisitCard = inflate.findViewById(R.id.cv_office_visit);
        officeVisitCard.setOnClickListener(this);
        homeVisitCard = inflate.findViewById(R.id.cv_home_visit);
        homeVisitCard.setOnClickListener(this);
        phoneCallCard = inflate.findViewById(R.id.cv_phone_call);
        phoneCallCard.setOnClickListener(this);

        showAvailableVisits();
        setFilterTouchesWhenObscured(true);
    }

    private void showAvailableVisits(){
        // Matching is by exact, case-sensitive string, e.g. ["Telehealth", "Phonecall"] makes the
        // telehealth and phone call cards visible and leaves the other two as the layout defines
        // them; a null list changes no card.
        List<String> appointmentVisitType = task.getAppointmentInfo().getVisitTypes();
        if(appointmentVisitType!=null) {
            if (appointmentVisitType.contains("Telehealth")) {
                // show telehealth appointment
                telehealthCard.setVisibility(View.VISIBLE);
            }
            if (appointmentVisitType.contains("In-person")) {
                // show in-person appointment
                officeVisitCard.setVisibility(View.VISIBLE);
            }
            if (appointmentVisitType.contains("Homevisit")) {
                // show home visit appointment
                homeVisitCard.setVisibility(View.VISIBLE);
            }
            if(appointmentVisitType.contains("Phonecall")){
                phoneCallCard.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Asks the host for the previous step but returns false, so the back event is also
        // reported as not consumed.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cv_telehealth:
                // A new result on every tap replaces any earlier one, so only the latest choice is
                // passed to onSaveStep.
                stepResult = new StepResult<>(step);
                stepResult.setResult("Telehealth");
                // The same string is stored on the task's appointment info as well as in the step
                // result.
                task.getAppointmentInfo().setSelectedVisitType("Telehealth");
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT,step,stepResult);
                break;
            case R.id.cv_office_visit:
                stepResult = new StepResult<>(step);
                stepResult.setResult("In-person");
                task.getAppointmentInfo().setSelectedVisitType("In-person");
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT,step,stepResult);
                break;
            case R.id.cv_home_visit:
                stepResult = new StepResult<>(step);
                stepResult.setResult("Homevisit");
                task.getAppointmentInfo().setSelectedVisitType("Homevisit");
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT,step,stepResult);
                break;
            case R.id.cv_phone_call:
                stepResult = new StepResult<>(step);
                stepResult.setResult("Phonecall");
                task.getAppointmentInfo().setSelectedVisitType("Phonecall");
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT,step,stepResult);
                break;
        }
        // These checks run after the switch on every click, including ids not matched above;
        // either update type becomes RESCHEDULE_APPOINTMENT, and other types stay as they are.
        if(TeleHealthAppointmentType.UPDATE_HOME_VISIT.equals(task.getAppointmentType())){
            task.setAppointmentType(TeleHealthAppointmentType.RESCHEDULE_APPOINTMENT);
        }
        if(TeleHealthAppointmentType.UPDATE_PHONE_CALL.equals(task.getAppointmentType())){
            task.setAppointmentType(TeleHealthAppointmentType.RESCHEDULE_APPOINTMENT);
        }
    }
}
