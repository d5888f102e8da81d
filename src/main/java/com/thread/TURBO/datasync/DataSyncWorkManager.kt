/*
 * Queues background upload jobs with WorkManager: adherence alone, schedules alone, or schedules
 * and results together. Each job uses a fixed unique work name, the KEEP policy and the
 * connected-network constraint. The WorkManager handle and the constraints are built once in the
 * constructor and reused by every enqueue call. Callers get back the unique name, and for the
 * single-worker jobs also the request id, so they can observe progress.
 */
package com.thread.TURBO.datasync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.thread.TURBO.datasync.worker.AdherenceUploadWorker
import com.thread.TURBO.datasync.worker.ResultsUploadWorker
import com.thread.TURBO.datasync.worker.SchedulesUploadWorker
import util.SingletonHolder
import java.util.UUID

internal class DataSyncWorkManager private constructor(context: Context) {

    private var workManager: WorkManager
    /**
     * Shared by all three requests, so none of them runs without a connected network.
     */
    private val constraints: Constraints

    init {
        workManager = WorkManager.getInstance(context)
        constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
    }

    fun enqueueAdherenceSync(): Pair<UUID, String> {
        val schedulesSyncRequest = OneTimeWorkRequest.Builder(
            AdherenceUploadWorker::class.java
        ).addTag("tag_adherence_sync").setConstraints(constraints).build()
        // With KEEP, if unfinished work named tag_adherence_sync already exists, this request is
        // dropped, and the id returned below belongs to a request that never runs.
        workManager.enqueueUniqueWork(
            "tag_adherence_sync",
            ExistingWorkPolicy.KEEP,
            schedulesSyncRequest
        )
        val workRequestId = schedulesSyncRequest.id
        return Pair(workRequestId, "tag_adherence_sync")
    }

    fun enqueueSyncAll(): String {
        val schedulesSyncRequest =
            OneTimeWorkRequest.Builder(SchedulesUploadWorker::class.java)
                .setConstraints(constraints)
                .build()
        val resultsSyncRequest =
            OneTimeWorkRequest.Builder(ResultsUploadWorker::class.java)
                .setConstraints(constraints)
                .build()
        val workRequests: MutableList<OneTimeWorkRequest> = mutableListOf()
        workRequests.add(schedulesSyncRequest)
        workRequests.add(resultsSyncRequest)
        // Both requests go under one unique name and neither is chained after the other; KEEP
        // skips the whole pair while earlier sync_all work is unfinished.
        workManager.enqueueUniqueWork(
            "sync_all",
            ExistingWorkPolicy.KEEP,
            workRequests
        )
        return "sync_all"
    }

    fun enqueueSchedulesSync(): Pair<UUID, String> {
        val schedulesSyncRequest = OneTimeWorkRequest.Builder(
            SchedulesUploadWorker::class.java
        ).addTag("tag_schedules_sync").setConstraints(constraints).build()
        workManager.enqueueUniqueWork(
            "tag_schedules_sync",
            ExistingWorkPolicy.KEEP,
            schedulesSyncRequest
        )
        val workRequestId = schedulesSyncRequest.id
        return Pair(workRequestId, "tag_schedules_sync")
    }

    /**
     * The constructor is private, so instances come from this companion, which hands the
     * constructor reference to SingletonHolder.
     */
    companion object : SingletonHolder<DataSyncWorkManager, Context>(::DataSyncWorkManager)
}
