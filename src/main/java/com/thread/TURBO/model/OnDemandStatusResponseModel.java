package com.thread.TURBO.model;

/**
 * Whether on-demand activities are available to the participant.
 */
public class OnDemandStatusResponseModel {

    public Boolean status;
}
