package com.thread.TURBO.datasync;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/**
 * Counts the days since the schedules were last fetched from the server (LAST_SYNC_TIME, read by
 * the offline-limit and overdue-sync checks). Reset when a fresh set has arrived.
 */
public final class DataSyncTracker {

    private DataSyncTracker() {
    }

    public static void reset() {
        PreferenceStore.put(PreferenceKeys.LAST_SYNC_TIME, System.currentTimeMillis());
    }
}
