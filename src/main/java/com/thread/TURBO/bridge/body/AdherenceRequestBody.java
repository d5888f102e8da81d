package com.thread.TURBO.bridge.body;

import org.talberia.backbone.model.SchedulesAndTasksModel;

import java.util.ArrayList;

/**
 * Asks for the adherence counts of these tasks; after day 0 the study's schedule goes with it.
 */
public class AdherenceRequestBody {

    private ArrayList<String> taskIdList;
    private SchedulesAndTasksModel schedule;

    public ArrayList<String> getTaskIdList() {
        return taskIdList;
    }

    public void setTaskIdList(ArrayList<String> taskIdList) {
        this.taskIdList = taskIdList;
    }

    public void setSchedule(SchedulesAndTasksModel schedule) {
        this.schedule = schedule;
    }
}
