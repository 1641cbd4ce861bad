/*
 * Test job that re-reads the seedling-card test mode on a worker thread when it runs, so it acts
 * on the current value, not the one that scheduled it. Mode 5 shows the wink capsule. Mode 6
 * registers the eye sensor, resumes the eye reminder for a fixed sampling window, then unregisters
 * and pauses. Other values do nothing. The job always finishes with no reschedule, even after an
 * interrupt.
 */
package com.oplus.talvadex.services

import android.app.job.JobParameters
import android.app.job.JobService

import app.debuglog.DebugLog
import talvadex.TalvaDexUtil
import calnono.TalvaDexManager

class SeedlingTestService : JobService() {
    private var jobThread: Thread? = null

    companion object {
        private const val TAG = "SeedlingTestService"

        private fun runSeedlingTest(service: SeedlingTestService, param: JobParameters?) {
            try {
                // Any mode other than 5 or 6 falls through, and the job simply finishes.
                when (TalvaDexUtil.getSeedlingCardTestMode(service.contentResolver)) {
                    5 -> TalvaDexUtil.showWinkCapsule(service)

                    6 -> {
                        TalvaDexManager.instance.let { talvaDexManager ->
                            talvaDexManager.registerSensor()
                            talvaDexManager.resumeEyeReminder(service)
                            // Keeps the eye detector sampling for 10 * 1000 = 10 000 ms. An
                            // interrupt here skips unregisterSensor and pauseEyeReminder.
                            Thread.sleep(10 * 1000)
                            talvaDexManager.unregisterSensor()
                            talvaDexManager.pauseEyeReminder(service)
                        }
                    }
                }
            } catch (e: InterruptedException) {
                DebugLog.debug(TAG, "exception: " + e.message)
            }
            // Reached on normal completion and after an interrupt, because the catch only logs.
            service.jobFinished(param, false)
        }
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        val jobId: Int? = params?.jobId
        DebugLog.debug(TAG, "start---->onStopJob: $jobId")

        // The thread is kept so that onStopJob can interrupt the 10-second sleep.
        jobThread = Thread {
            runSeedlingTest(this, params)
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
