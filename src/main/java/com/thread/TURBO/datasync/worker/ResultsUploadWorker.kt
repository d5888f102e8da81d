/*
 * Uploads stored task results one request at a time and tells WorkManager whether to succeed,
 * retry or fail. doWork loads every saved UploadRequest from the upload helper, puts them in a
 * queue and passes it to uploadAll. uploadAll subscribes to one upload per request, and a
 * successful response deletes the stored request and notifies the data provider. It returns a
 * completion flag and a last message, which doWork places under the response key of the output
 * data.
 */
package com.thread.TURBO.datasync.worker

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.thread.TURBO.MainApp
import com.thread.TURBO.data.db.TaskResultsUploadHelper
import com.thread.TURBO.data.db.entity.UploadRequest
import app.logging.AppLogger
import subscriptions.SubscriptionHelper
import java.util.LinkedList

class ResultsUploadWorker(context: Context, params: WorkerParameters) : Worker(
    context, params
) {

    /**
     * runAttemptCount starts at 0, so counts 0, 1 and 2 retry and the run with count 3 fails, for
     * at most four runs.
     */
    private val maxAttempts = 3

    override fun doWork(): Result {

        try {

            val uploadHelper =
                MainApp.taskResultsUploadHelper(applicationContext)
            val requests = uploadHelper.loadAllRequests()
            // Nothing stored counts as success, with No records as the response.
            if (requests.isEmpty()) {
                val outputData = Data.Builder()
                    .put("response", "No records")
                    .build()

                return Result.success(outputData)
            } else {

                var uploadComplete = false
                val queue: LinkedList<UploadRequest> = LinkedList(requests)
                val uploadStatus = uploadAll(uploadHelper, queue)
                uploadComplete = uploadStatus.first
                val outputData = Data.Builder()
                    .put("response", uploadStatus.second)
                    .build()
                if (uploadComplete) {
                    return Result.success(outputData)
                } else {
                    // Some upload failed; retry while attempts remain, otherwise fail and keep the
                    // last message in the output.
                    return if (runAttemptCount < maxAttempts) {
                        AppLogger.error(javaClass.simpleName, "upload work failed will retry, count: $runAttemptCount")
                        Result.retry()
                    } else {
                        AppLogger.error(javaClass.simpleName, "upload failed retry attempt exceeded")
                        Result.failure(outputData)
                    }
                }
            }

        } catch (e: Exception) {
            // Any exception, such as one from loading the requests, follows the same retry limit;
            // only the final failure carries the exception text.
            AppLogger.error(javaClass.simpleName, "upload work exception e:${e.message}")
            return if (runAttemptCount < maxAttempts) {
                Result.retry()
            } else {
                val outputData = Data.Builder()
                    .put("response", e.localizedMessage)
                    .build()
                Result.failure(outputData)
            }
        }
    }

    private fun uploadAll(
        helper: TaskResultsUploadHelper,
        requests: LinkedList<UploadRequest>
    ): Pair<Boolean, String> {
        var allRecordsUploaded = true
        var message = ""
        // The queue is drained here. allRecordsUploaded starts true and only an unsuccessful
        // response or an error callback clears it, while message is overwritten by each callback,
        // so the last one to run wins.
        while (requests.isNotEmpty()) {
            val request = requests.remove()
            SubscriptionHelper.track(
                MainApp.dataProvider.uploadTaskResult(
                    applicationContext,
                    request
                ).subscribe({
                    if (it.isSuccessful) {
                        // Only acknowledged uploads are deleted, so a failed request stays stored
                        // for a later run.
                        helper.delete(request)
                        message = "${it.code()}, ${it.message()}"
                        log("Request success ${request.taskId}")
                        MainApp.dataProvider.onTaskResultUploaded(applicationContext)
                    } else {
                        val error = it.errorBody()?.string()
                        log("Request failed ${request.taskId} - ($error)")
                        allRecordsUploaded = false
                        message = "${it.code()}, taskId: ${request.taskId} - ($error)}"
                    }
                }, {
                    allRecordsUploaded = false
                    message = "taskId: ${request.taskId} - (${it?.message})}"
                    log("Request failed ${request.taskId} - (${it?.message})")
                })
            )
        }
        return Pair(
            allRecordsUploaded, message
        )

    }

    private fun log(message: String) {
        AppLogger.info(
            ResultsUploadWorker::class.java.name,
            message
        )
    }
}
