/*
 * Builds a visit task's steps from the appointment type. In both directions, it skips the contact
 * step when the selected visit type needs no contact details. The steps share one AppointmentInfo
 * through getAppointmentInfo, which holds the visit types from the task model and the selected
 * type and contact details set on it. The skip is decided when the visit type step is left, so
 * setSelectedVisitType must be called before moving on for the contact step to appear.
 */
package com.thread.TURBO.task;

import android.content.Context;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.body.VisitAddress;
import com.thread.TURBO.common.TeleHealthAppointmentType;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.model.TeleHealthTaskModel;
import com.thread.TURBO.task_schedule.TaskSchedule;
import com.thread.TURBO.ui.layout.telehealth.TimeSlotStepLayout;
import com.thread.TURBO.ui.layout.telehealth.UnscheduledCallStepLayout;
import com.thread.TURBO.ui.layout.telehealth.ViewLocationStepLayout;
import com.thread.TURBO.ui.layout.telehealth.VisitContactStepLayout;
import com.thread.TURBO.ui.layout.telehealth.VisitSelectionStepLayout;

import java.io.Serializable;
import java.util.List;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.OrderedTask;

/**
 * A visit task. Booking (no type), rescheduling and updates run: visit type, contact details (home
 * visits and phone calls only), time slot. An unplanned appointment shows the contact screen, and
 * VIEW_LOCATION_INPERSON the location of the in-person visit.
 */
public class TeleHealthTask extends OrderedTask {

    /**
     * Public ids of the booking steps; the skip logic matches STEP_CONTACT.
     */
    public static final String STEP_VISIT_TYPE = "VisitSelectionStep";
    public static final String STEP_CONTACT = "VisitContactStep";
    public static final String STEP_TIME_SLOT = "TimeSlotStep";

    private TaskSchedule schedule;
    private TeleHealthAppointmentType appointmentType;
    private final TeleHealthAppointmentStatusResponse statusResponse;
    /**
     * One shared instance per task, created with the task and never replaced.
     */
    private final AppointmentInfo appointmentInfo = new AppointmentInfo();

    /** A telehealth row of the task list: books a new visit. */
    public TeleHealthTask(Context context, TaskSchedule schedule) {
        // The task definition for the schedule's task id is loaded and cast to
        // TeleHealthTaskModel. Type and status are null, so the three booking steps are used.
        this(schedule, null, null, (TeleHealthTaskModel) MainApp.resourceManager.getTaskDefinition(schedule.taskId).create(context));
    }

    public TeleHealthTask(TaskSchedule schedule, TeleHealthAppointmentType appointmentType, TeleHealthAppointmentStatusResponse statusResponse) {
        // With no model, the visit types stay null.
        this(schedule, appointmentType, statusResponse, null);
    }

    public TeleHealthTask(TaskSchedule schedule, TeleHealthAppointmentType appointmentType,
                          TeleHealthAppointmentStatusResponse statusResponse, TeleHealthTaskModel taskModel) {
        // stepsFor is static because it runs inside the super call.
        super(schedule.taskId, stepsFor(appointmentType));
        this.schedule = schedule;
        this.appointmentType = appointmentType;
        this.statusResponse = statusResponse;
        setTitle(schedule.taskTitle);
        if (taskModel != null) {
            appointmentInfo.visitTypes = taskModel.visitTypes;
        }
    }

    private static Step[] stepsFor(TeleHealthAppointmentType type) {
        // Only these two types get a single step; any other type, null included, gets the three
        // booking steps.
        if (type == TeleHealthAppointmentType.UNPLANNED_APPOINTMENT) {
            return new Step[]{step("UnscheduledCallStep", UnscheduledCallStepLayout.class)};
        }
        if (type == TeleHealthAppointmentType.VIEW_LOCATION_INPERSON) {
            return new Step[]{step("ViewLocationStep", ViewLocationStepLayout.class)};
        }
        return new Step[]{step(STEP_VISIT_TYPE, VisitSelectionStepLayout.class), step(STEP_CONTACT, VisitContactStepLayout.class),
                step(STEP_TIME_SLOT, TimeSlotStepLayout.class)};
    }

    /**
     * Package-private so SiteTeamVisitTask builds its single step the same way.
     */
    static Step step(String identifier, Class layout) {
        Step step = new Step(identifier);
        step.setStepLayoutClass(layout);
        return step;
    }

    /** Contact details are asked only for a home visit or a phone call. */
    @Override
    public Step getStepAfterStep(Step step, TaskResult result) {
        // If the selected type is "Clinic", leaving VisitSelectionStep first yields
        // VisitContactStep. needsContactDetails is false, so super is asked again from the contact
        // step and returns TimeSlotStep. With "Homevisit", the contact step is shown.
        Step next = super.getStepAfterStep(step, result);
        if (next != null && STEP_CONTACT.equals(next.getIdentifier()) && !appointmentInfo.needsContactDetails()) {
            return super.getStepAfterStep(next, result);
        }
        return next;
    }

    @Override
    public Step getStepBeforeStep(Step step, TaskResult result) {
        // Same skip backwards: back from TimeSlotStep lands on VisitSelectionStep unless a home
        // visit or phone call is selected.
        Step previous = super.getStepBeforeStep(step, result);
        if (previous != null && STEP_CONTACT.equals(previous.getIdentifier()) && !appointmentInfo.needsContactDetails()) {
            return super.getStepBeforeStep(previous, result);
        }
        return previous;
    }

    public TaskSchedule getSchedule() {
        return schedule;
    }

    public void setSchedule(TaskSchedule schedule) {
        this.schedule = schedule;
    }

    public TeleHealthAppointmentType getAppointmentType() {
        return appointmentType;
    }

    public void setAppointmentType(TeleHealthAppointmentType appointmentType) {
        this.appointmentType = appointmentType;
    }

    public TeleHealthAppointmentStatusResponse getStatusResponse() {
        return statusResponse;
    }

    public AppointmentInfo getAppointmentInfo() {
        return appointmentInfo;
    }

    /** What the steps collect for the booking. */
    public static class AppointmentInfo implements Serializable {
        /**
         * The class has no setter for this list; only the outer task fills it, from the model.
         */
        private List<String> visitTypes;
        private String selectedVisitType;
        private VisitAddress contactDetails;

        public List<String> getVisitTypes() {
            return visitTypes;
        }

        public String getSelectedVisitType() {
            return selectedVisitType;
        }

        public void setSelectedVisitType(String selectedVisitType) {
            this.selectedVisitType = selectedVisitType;
        }

        public VisitAddress getContactDetails() {
            return contactDetails;
        }

        public void setContactDetails(VisitAddress contactDetails) {
            this.contactDetails = contactDetails;
        }

        boolean needsContactDetails() {
            // Exact, case-sensitive match; a null or other selection returns false, so the contact
            // step is skipped.
            return "Homevisit".equals(selectedVisitType) || "Phonecall".equals(selectedVisitType);
        }
    }
}
