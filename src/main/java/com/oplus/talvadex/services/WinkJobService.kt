/*
 * Job service whose worker waits 60 seconds and then calls JobSchedulerHelper.startFirstWinkJob.
 * onStartJob checks the wink first-job flag, and only a first run stores the start time as the
 * smart-wink screen time. onStopJob resets that flag to 0 and interrupts the worker. The job is
 * never rescheduled by the scheduler itself.
 */
package com.oplus.talvadex.services

import android.app.job.JobParameters
import android.app.job.JobService

import app.debuglog.DebugLog
import talvadex.TalvaDexUtil
import talvadex.JobSchedulerHelper

class WinkJobService : JobService() {
    private var jobThread: Thread? = null

    companion object {
        private const val TAG = "WinkJobService"

        private fun runWinkJob(service: WinkJobService, param: JobParameters?) {
            try {
                // Sleeps 60 * 1000 = 60 000 ms. An interrupt from onStopJob skips
                // startFirstWinkJob but still finishes the job.
                Thread.sleep(60 * 1000)
                JobSchedulerHelper.startFirstWinkJob(service)
            }catch (e: InterruptedException) {
                DebugLog.debug(TAG, "exception: " + e.message);
            }
            service.jobFinished(param, false)
        }
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        val jobId: Int? = params?.jobId
        // First run means the wink first-job flag is not 1 yet (it is reset to 0 whenever the wink
        // jobs are stopped or cancelled). Only that run stores the current time in milliseconds.
        val isFirst = TalvaDexUtil.isWinkFirstJob(contentResolver).not()
        // Captured on every run, but stored only on a first run. Otherwise it is used only in the
        // log line.
        val curTime = System.currentTimeMillis()
        if (isFirst) {
            TalvaDexUtil.setSmartWinkScreenTime(contentResolver, curTime)
        }
        DebugLog.debug(TAG, "start---->onStartWinkJob jobId=$jobId isFirst=$isFirst time=$curTime")

        jobThread = Thread {
            runWinkJob(this, params)
        }.apply { start() }
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        val jobId: Int? = params?.jobId
        // Resetting to 0 makes the next onStartJob count as a first run and lets checkScreenState
        // schedule the wink job again.
        TalvaDexUtil.setWinkFirstJob(contentResolver, 0)
        jobThread?.apply {
            interrupt()
        }
        DebugLog.debug(TAG, "stop---->onStopJob: $jobId")
        // false asks the scheduler not to retry the stopped job.
        return false
    }
}
