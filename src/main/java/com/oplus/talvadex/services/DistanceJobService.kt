/*
 * Job service that runs a 60-second distance cycle on a worker thread. The first-run state is read
 * in onStartJob and passed by value. On a first run the worker starts the distance reminder and
 * writes 1 to the distance first-job setting. It then waits and calls
 * JobSchedulerHelper.startFirstDistanceJob.
 */
package com.oplus.talvadex.services

import android.app.job.JobParameters
import android.app.job.JobService

import app.debuglog.DebugLog
import talvadex.TalvaDexUtil
import talvadex.JobSchedulerHelper
import calnono.TalvaDexManager

class DistanceJobService : JobService() {
    private var jobThread: Thread? = null

    companion object {
        private const val TAG = "DistanceJobService"

        private fun runDistanceJob(isFirst: Boolean, service: DistanceJobService, param: JobParameters?) {
            try {
                if (isFirst) {
                    TalvaDexManager.instance.startDistanceReminder(service)
                    TalvaDexUtil.setDistanceFirstJob(service.contentResolver, 1)
                }
                // Sleeps 60 * 1000 = 60 000 ms. An interrupt from onStopJob lands in the catch,
                // which skips startFirstDistanceJob but still finishes the job.
                Thread.sleep(60 * 1000)
                JobSchedulerHelper.startFirstDistanceJob(service)
            } catch (e: InterruptedException) {
                DebugLog.debug(TAG, "exception: " + e.message)
            }
            service.jobFinished(param, false)
        }
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        val jobId: Int? = params?.jobId
        // Read once at start, so a settings write after this point does not change what this run
        // does.
        val isFirst = TalvaDexUtil.isDistanceFirstJobDisabled(contentResolver)
        DebugLog.debug(TAG, "start---->onStartJob: $jobId isFirst=$isFirst")

        jobThread = Thread {
            runDistanceJob(isFirst, this, params)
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
