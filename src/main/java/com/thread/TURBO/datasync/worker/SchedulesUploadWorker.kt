/*
 * Uploads task schedules that are pending sync in fixed-size batches, and marks each accepted
 * batch as synced with the current time. doWork reads the pending records from the schedule DB
 * helper, and splitIntoBatches turns them into TaskScheduleBody requests. uploadAll then
 * subscribes to one post per batch, collecting an all-uploaded flag and the last message. Unlike
 * the results worker, any failure or exception ends in Result.failure, with no retry.
 */
package com.thread.TURBO.datasync.worker

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.thread.TURBO.MainApp
import com.thread.TURBO.bridge.body.TaskScheduleBody
import com.thread.TURBO.task_schedule.TaskSchedule
import com.thread.TURBO.task_schedule.TaskScheduleDBHelper
import app.logging.AppLogger
import subscriptions.SubscriptionHelper
import java.util.Date
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue
import kotlin.math.min

class SchedulesUploadWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    /**
     * Fetched when the worker is constructed and used both to read pending records and to mark
     * them synced.
     */
    private var scheduleDbHelper: TaskScheduleDBHelper = MainApp.getTaskScheduleHelper(applicationContext)

    override fun doWork(): Result {

        return try {

            val syncPendingRecords = scheduleDbHelper.doGetAllPendingSyncRecords()
            // A null result makes the !! throw, which the catch below turns into a failure
            // carrying the exception's message.
            if (syncPendingRecords?.isEmpty()!!) {
                val outputData = Data.Builder()
                    .put("response", "No records")
                    .build()

                return Result.success(outputData)
            } else {

                var uploadComplete = false
                val batches = splitIntoBatches(syncPendingRecords)
                val queue: Queue<TaskScheduleBody> = LinkedList(batches)
                // uploadAll removes items as it goes, so it gets its own LinkedList copy.
                val uploadStatus = uploadAll(LinkedList(queue))
                uploadComplete = uploadStatus.first
                val outputData = Data.Builder()
                    .put("response", uploadStatus.second)
                    .build()
                if (uploadComplete) {
                    Result.success(outputData)
                } else {
                    Result.failure(outputData)
                }
            }
        } catch (e: Exception) {
            val outputData = Data.Builder()
                .put("response", e.localizedMessage)
                .build()

            Result.failure(outputData)
        }
    }

    // Splits the records into request bodies of at most 35 schedules each
    private fun splitIntoBatches(syncPendingRecords: List<TaskSchedule>): Queue<TaskScheduleBody> {

        // dx and dy advance together by 35. For example, 80 records give sublists 0 to 35, 35 to
        // 70 and 70 to 80, with the last one cut short by min. Each sublist is a view over the
        // input list, not a copy.
        var queue : Queue<TaskScheduleBody> = LinkedBlockingQueue()
        var dx = 0
        var dy = 35
        while(  dx < syncPendingRecords.size) {
            val taskScheduleBody = TaskScheduleBody()
            taskScheduleBody.taskSchedules = syncPendingRecords.subList(
                dx,
                min(syncPendingRecords.size, dy)
            )
            queue.add(taskScheduleBody)
            dx += 35
            dy += 35
        }

        return queue
    }

    private fun uploadAll(requests: LinkedList<TaskScheduleBody>): Pair<Boolean, String> {
        var allRecordsUploaded = true
        var message = ""

        while (requests.isNotEmpty()) {
            val taskSchedule = requests.remove()
            SubscriptionHelper.track(
                MainApp.dataProvider.postTaskSchedules(
                    taskSchedule
                ).subscribe({
                    if (it.isSuccessful) {
                        // Only schedules in an accepted batch get the sync timestamp; a rejected
                        // batch is not marked here.
                        markSynced(taskSchedule.taskSchedules)
                        message = "${it.code()}, ${it.message()}"
                        log(message)
                    } else {
                        allRecordsUploaded = false
                        message = "${it.code()}, ${it.message()}"
                        log(message)
                    }
                }, {
                    allRecordsUploaded = false
                    // If the error has no message, the previous callback's message is kept.
                    message =
                        it?.localizedMessage ?: message
                })
            )
        }
        log(message)
        return Pair(
            allRecordsUploaded, message
        )

    }

    private fun markSynced(taskSchedules: List<TaskSchedule>) {
        scheduleDbHelper.updateSyncedRecords(taskSchedules, Date().time)
    }

    private fun log(message: String) {
        AppLogger.info(
            SchedulesUploadWorker::class.java.name,
            message
        )
    }
}
