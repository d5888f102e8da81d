/*
 * Background job that asks the app's data provider to post adherence data, then reports success
 * without checking any outcome of that call.
 */
package com.thread.TURBO.datasync.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.thread.TURBO.MainApp

class AdherenceUploadWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {



    override fun doWork(): Result {

        MainApp.dataProvider.postAdherence(applicationContext)

        return Result.success()
    }

}
