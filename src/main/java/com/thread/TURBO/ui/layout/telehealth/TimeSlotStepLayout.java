/*
 * Shows the free slots from the telehealth service for the task's visit, then books the one
 * picked. initialize inflates the views and starts the fetch. showSlots fills slotStarts, which
 * maps each label shown in the list to that slot's start in epoch millis. onTimeSelected reads
 * that map back to build the booking request. onBooked finishes the step, so setCallbacks must
 * have run before any booking succeeds.
 */
package com.thread.TURBO.ui.layout.telehealth;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.applanga.android.Applanga;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.body.ConfirmAppointmentRequestBody;
import com.thread.TURBO.bridge.body.ConfirmAppointmentResponseBody;
import com.thread.TURBO.common.TeleHealthAppointmentType;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.model.TeleHealthAvailableSlots;
import com.thread.TURBO.task.TeleHealthTask;
import com.thread.TURBO.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import adapters.TimeSlotAdapter;
import callbacks.ResultCallback;
import okhttp3.ResponseBody;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Lists the free slots of the first day (within the next two weeks) that has any and books the
 * one picked: a reschedule replaces the current appointment, anything else books a new one. The
 * contact details of a home visit or phone call are then sent for the booked appointment.
 * TimeSlotAdapter closes the screen shortly after the pick.
 */
public class TimeSlotStepLayout extends LinearLayout implements StepLayout, TimeSlotAdapter.TimeSelectListener {

    /**
     * fetchSlots ends its range DAYS_AHEAD - 1 days after today, so with 14 the two dates run from
     * day 0 to day 13, fourteen calendar days counting both ends.
     */
    static final int DAYS_AHEAD = 14;

    private final TeleHealthTask task;
    /**
     * Keys are the formatted labels and values are start millis. The LinkedHashMap keeps the
     * server's order, so the list order matches it. Two slots with the same label collapse into
     * one entry, and the later slot's millis win.
     */
    private final Map<String, Long> slotStarts = new LinkedHashMap<>();
    private StepCallbacks callbacks;
    private Step step;
    private TextView messageView;
    private ListView slotList;

    public TimeSlotStepLayout(Context context) {
        super(context);
        // The hosting context must be a ViewTaskActivity whose task is a TeleHealthTask, or this
        // cast throws.
        task = (TeleHealthTask) ((ViewTaskActivity) context).getTask();
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_time_slots, this, true);
        messageView = findViewById(R.id.txt_slot_message);
        slotList = findViewById(R.id.lv_time_slots);
        fetchSlots();
    }

    private String visitId() {
        TeleHealthAppointmentStatusResponse status = task.getStatusResponse();
        // The visit id of the status response wins when there is one; otherwise the id comes from
        // the task's schedule.
        return status != null && status.visitId != null ? status.visitId : task.getSchedule().visitId;
    }

    private void fetchSlots() {
        // Locale.US keeps the query dates in ASCII digits, whatever the device language.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar end = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls into the next month or year as needed.
        end.add(Calendar.DAY_OF_YEAR, DAYS_AHEAD - 1);
        MainApp.teleHealthService.fetchAvailableSlots(visitId(), day.format(new Date()), day.format(end.getTime()),
                new ResultCallback<TeleHealthAvailableSlots>() {
                    @Override
                    public void onSuccess(TeleHealthAvailableSlots result) {
                        showSlots(result);
                    }

                    @Override
                    public void onFailure(CharSequence message) {
                        // On failure only the message is shown and no adapter is set, so the list
                        // stays empty.
                        Applanga.setText(messageView, message);
                    }

                    @Override
                    public void onError(Throwable error) {
                        Applanga.setText(messageView, error.getMessage());
                    }
                });
    }

    /** Item texts follow the device clock setting, as TimeSlotAdapter reads them. */
    private void showSlots(TeleHealthAvailableSlots result) {
        // No locale is given, so the default locale supplies the AM/PM text of the 12-hour
        // pattern.
        SimpleDateFormat time = new SimpleDateFormat(DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "hh:mm a");
        // The map is cleared first, so a second result never mixes with the slots of an earlier
        // one.
        slotStarts.clear();
        if (result != null && result.availableSlots != null) {
            for (TeleHealthAvailableSlots.DaySlots day : result.availableSlots) {
                // Days without slots are skipped; the break below stops at the first day that has
                // any.
                if (day.slots != null && !day.slots.isEmpty()) {
                    for (TeleHealthAvailableSlots.Slot slot : day.slots) {
                        slotStarts.put(time.format(new Date(slot.startTime)), slot.startTime);
                    }
                    // The heading is the date of that day's first slot.
                    Applanga.setText(messageView, Util.localizationDate(new Date(day.slots.get(0).startTime), "telehealth"));
                    break;
                }
            }
        }
        if (slotStarts.isEmpty()) {
            // This runs when no day had a slot; the adapter below is still set, with an empty
            // list.
            Applanga.setText(messageView, R.string.visit_no_slots);
        }
        slotList.setAdapter(new TimeSlotAdapter(new ArrayList<>(slotStarts.keySet()), getContext(), this));
    }

    @Override
    public void onTimeSelected(String slot) {
        ConfirmAppointmentRequestBody body = new ConfirmAppointmentRequestBody();
        // The picked label is mapped back to its start, which is sent as decimal epoch millis.
        body.startTime = String.valueOf(slotStarts.get(slot));
        body.visitId = visitId();
        body.visitType = task.getAppointmentInfo().getSelectedVisitType();
        body.taskId = task.getIdentifier();
        body.taskInstanceUUID = task.getSchedule().taskInstanceUUID;
        ResultCallback<ConfirmAppointmentResponseBody> booked = new ResultCallback<ConfirmAppointmentResponseBody>() {
            @Override
            public void onSuccess(ConfirmAppointmentResponseBody response) {
                onBooked(response);
            }

            @Override
            public void onFailure(CharSequence message) {
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Throwable error) {
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
        TeleHealthAppointmentStatusResponse status = task.getStatusResponse();
        // Only a reschedule with a known status response replaces an appointment; a reschedule
        // without a status response falls through to a new booking.
        if (task.getAppointmentType() == TeleHealthAppointmentType.RESCHEDULE_APPOINTMENT && status != null) {
            MainApp.teleHealthService.rescheduleAppointment(false, status.appointmentId, body, booked);
        } else {
            MainApp.teleHealthService.confirmAppointment(false, body, booked);
        }
    }

    private void onBooked(ConfirmAppointmentResponseBody response) {
        // Contact details go out only when the contact step stored some and the booking returned a
        // response; the update's result is ignored and does not hold up the step.
        if (task.getAppointmentInfo().getContactDetails() != null && response != null) {
            MainApp.teleHealthService.updateVisitAddress(response.appointmentId, task.getAppointmentInfo().getContactDetails(),
                    new ResultCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody result) {
                        }
                    });
        }
        // The phone's visit list takes the booking, so its banner's buttons work at once.
        MainApp.dataProvider.getSyncManager().fetchTeleHealthSiteInfo(getContext());
        Toast.makeText(getContext(), Applanga.getString(getResources(), R.string.visit_booked), Toast.LENGTH_LONG).show();
        StepResult<String> stepResult = new StepResult<>(step);
        // The step result is the new appointment id, or null when the response was empty.
        stepResult.setResult(response != null ? response.appointmentId : null);
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
    }

    @Override
    public android.view.View getLayout() {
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
