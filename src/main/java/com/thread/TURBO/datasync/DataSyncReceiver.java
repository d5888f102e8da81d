package com.thread.TURBO.datasync;

import android.content.Context;

import prefs.PreferenceKeys;
import prefs.PreferenceStore;

/**
 * Pushes what is stored and not yet on the server (completed schedules, task results) before the
 * task list stores a fresh schedule.
 */
public final class DataSyncReceiver {

    private DataSyncReceiver() {
    }

    public static void sync() {
        Context context = PreferenceStore.get(PreferenceKeys.APP_CONTEXT);
        DataSyncWorkManager.Companion.getInstance(context).enqueueSyncAll();
    }
}
