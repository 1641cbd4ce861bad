/*
 * Job service whose job starts the distance reminder on a worker thread. onStartJob returns true,
 * so the job stays active until that thread calls jobFinished. onStopJob interrupts the thread and
 * returns false, and jobFinished also passes false, so the job is never rescheduled.
 */
package com.oplus.talvadex.services

import android.app.job.JobParameters
import android.app.job.JobService

import app.debuglog.DebugLog
import calnono.TalvaDexManager

class DistanceFirstJobService : JobService() {
    private var jobThread: Thread? = null

    companion object {
        private const val TAG = "DistanceFirstJobService"

        /**
         * The catch only logs an InterruptedException, so jobFinished is still reached after an
         * interrupt.
         */
        private fun runDistanceFirstJob(service: DistanceFirstJobService, param: JobParameters?) {
            try {
                TalvaDexManager.instance.startDistanceReminder(service)
            } catch (e: InterruptedException) {
                DebugLog.debug(TAG, "exception: " + e.message)
            }
            service.jobFinished(param, false)
        }
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        val jobId: Int? = params?.jobId
        DebugLog.debug(TAG, "start---->onStartJob: $jobId")

        // The thread is kept so that onStopJob can interrupt it.
        jobThread = Thread {
            runDistanceFirstJob(this, params)
        }.apply { start() }
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        val jobId: Int? = params?.jobId
        jobThread?.apply {
            interrupt()
        }
        DebugLog.debug(TAG, "stop---->onStopJob: $jobId")
        // false asks the scheduler not to retry the stopped job.
        return false
    }
}
