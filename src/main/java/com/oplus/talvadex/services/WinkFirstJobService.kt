/*
 * The work runs on a worker thread, and the flag value 1 is what checkScreenState and
 * WinkJobService test through isWinkFirstJob. onStopJob writes 0 before interrupting the thread,
 * so a stopped job counts as not having run. It then returns false so the job is not retried.
 */
package com.oplus.talvadex.services

import android.app.job.JobParameters
import android.app.job.JobService

import app.debuglog.DebugLog
import talvadex.TalvaDexUtil
import calnono.TalvaDexManager

/**
 * Starts the eye reminder, writes 1 to the wink first-job setting, then finishes without retry.
 */
class WinkFirstJobService : JobService() {
    private var jobThread: Thread? = null

    companion object {
        private const val TAG = "winkFirstJob"

        /**
         * The catch only logs an InterruptedException, so jobFinished is still called after an
         * interrupt.
         */
        private fun runWinkFirstJob(service: WinkFirstJobService, param: JobParameters?) {
            try {
                TalvaDexManager.instance.startEyeReminder(service)
                TalvaDexUtil.setWinkFirstJob(service.contentResolver, 1)
            } catch (e: InterruptedException) {
                DebugLog.debug(TAG, "exception: " + e.message)
            }
            service.jobFinished(param, false)
        }
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        val jobId: Int? = params?.jobId
        DebugLog.debug("WinkFirstJobService", "start----->winkFirstJob jobId = $jobId")

        // The thread is kept so that onStopJob can interrupt it.
        jobThread = Thread {
            runWinkFirstJob(this, params)
        }.apply { start() }
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        val jobId: Int? = params?.jobId
        // Cleared before the interrupt. This leaves 0 even if the worker has already written 1, so
        // the wink job will be scheduled again.
        TalvaDexUtil.setWinkFirstJob(contentResolver, 0)
        jobThread?.apply {
            interrupt()
        }
        DebugLog.debug(TAG, "stop---->onStopJob: $jobId")
        return false
    }
}
