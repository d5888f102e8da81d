/*
 * Compares two participant task schedules by their int sequence field in ascending order, so
 * sorting with it puts lower sequence numbers first; Integer.compare does this without subtracting
 * the two values.
 */
package com.thread.TURBO.utils;

import com.thread.TURBO.model.TaskScheduleAndNotifications.ParticipantTaskSchedules;

import java.util.Comparator;

/** Orders schedules by their sequence number. */
public class SequenceSort implements Comparator<ParticipantTaskSchedules> {
    @Override
    public int compare(ParticipantTaskSchedules a, ParticipantTaskSchedules b) {
        return Integer.compare(a.sequence, b.sequence);
    }
}
