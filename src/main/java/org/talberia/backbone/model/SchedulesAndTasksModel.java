/*
 * The study's schedules as parsed from JSON, each listing the tasks to run by id, title, file name
 * and class name; a schedule counts as valid only when its task list is present and not empty.
 */
package org.talberia.backbone.model;

import java.io.Serializable;
import java.util.List;

public class SchedulesAndTasksModel implements Serializable {
    public List<ScheduleModel> schedules;

    public static class ScheduleModel implements Serializable {
        public List<TaskScheduleModel> tasks;

        public boolean isValid() {
            return tasks != null && !tasks.isEmpty();
        }
    }

    public static class TaskScheduleModel implements Serializable {
        public String taskID;
        public String taskTitle;
        public String taskFileName;
        public String taskClassName;
        public String taskType;
        public boolean allowMultiple;

        public TaskScheduleModel() {
        }
    }
}
