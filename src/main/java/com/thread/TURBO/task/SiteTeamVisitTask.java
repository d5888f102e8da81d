/*
 * Wraps one visit screen in an ordered task whose identifier is the step id itself. Each
 * constructor pairs a step layout with the matching data: the location layout with the in-person
 * site address, the contact layout with the visit address. The getters expose the status response
 * and whichever address was given.
 */
package com.thread.TURBO.task;

import com.thread.TURBO.bridge.body.VisitAddress;
import com.thread.TURBO.model.InpersonSiteAddress;
import com.thread.TURBO.model.TeleHealthAppointmentStatusResponse;
import com.thread.TURBO.ui.layout.telehealth.SiteTeamViewLocationStepLayout;
import com.thread.TURBO.ui.layout.telehealth.VisitContactStepLayout;

import org.talberia.backbone.task.OrderedTask;

/**
 * One screen about a visit the site team booked: "SiteTeamViewLocationStep" (the office address)
 * or "SiteTeamPhoneUpdateStep" (the phone number the site team calls).
 */
public class SiteTeamVisitTask extends OrderedTask {

    private final TeleHealthAppointmentStatusResponse statusResponse;
    /**
     * Only one of these two is set, depending on the constructor used; the other stays null.
     */
    private InpersonSiteAddress siteAddress;
    private VisitAddress visitAddress;

    public SiteTeamVisitTask(String stepId, TeleHealthAppointmentStatusResponse statusResponse, InpersonSiteAddress siteAddress) {
        // TeleHealthTask.step builds a single step with this layout, so the task holds exactly one
        // step.
        super(stepId, TeleHealthTask.step(stepId, SiteTeamViewLocationStepLayout.class));
        this.statusResponse = statusResponse;
        this.siteAddress = siteAddress;
    }

    /**
     * Here siteAddress stays null and callers read getVisitAddress instead.
     */
    public SiteTeamVisitTask(String stepId, TeleHealthAppointmentStatusResponse statusResponse, VisitAddress visitAddress) {
        super(stepId, TeleHealthTask.step(stepId, VisitContactStepLayout.class));
        this.statusResponse = statusResponse;
        this.visitAddress = visitAddress;
    }

    public TeleHealthAppointmentStatusResponse getStatusResponse() {
        return statusResponse;
    }

    public InpersonSiteAddress getSiteAddress() {
        return siteAddress;
    }

    public VisitAddress getVisitAddress() {
        return visitAddress;
    }
}
