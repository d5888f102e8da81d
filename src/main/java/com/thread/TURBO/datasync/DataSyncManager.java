package com.thread.TURBO.datasync;

import androidx.work.WorkManager;

import com.thread.TURBO.MainApp;

/**
 * The upload jobs that DataSyncWorkManager queues, as the sign-out path sees them: reset drops
 * every queued or running upload of the participant who leaves.
 */
public final class DataSyncManager {

    private DataSyncManager() {
    }

    public static void reset() {
        WorkManager workManager;
        try {
            workManager = WorkManager.getInstance(MainApp.appContext);
        } catch (IllegalStateException notInitialized) {
            // WorkManager was never set up in this process, so nothing was queued.
            return;
        }
        workManager.cancelUniqueWork("tag_adherence_sync");
        workManager.cancelUniqueWork("sync_all");
        workManager.cancelUniqueWork("tag_schedules_sync");
    }
}
