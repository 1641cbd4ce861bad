/*
 * Schedules and cancels this app's background jobs through the platform JobScheduler, using fixed
 * job IDs. IDs 55 and 57 are the periodic distance and wink jobs, 56 and 58 their one-shot delayed
 * counterparts, and 59 a one-shot test job. The periodic starters check isJobAbsent first, so an
 * existing job keeps its schedule, while the one-shot starters schedule unconditionally. Each
 * cancel method removes its matching IDs, and cancelling wink jobs also writes 0 through
 * TalvaDexUtil.setWinkFirstJob.
 */
package talvadex

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import app.debuglog.DebugLog
import com.oplus.talvadex.services.DistanceFirstJobService
import com.oplus.talvadex.services.DistanceJobService
import com.oplus.talvadex.services.SeedlingTestService
import com.oplus.talvadex.services.WinkFirstJobService
import com.oplus.talvadex.services.WinkJobService

object JobSchedulerHelper {
    fun cancelDistanceJob(context: Context) {
        DebugLog.debug("JobSchedulerHelper", "cancelDistanceJob")
        val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler
        // Cancels both the periodic (55) and the one-shot (56) distance jobs. Cancelling an ID
        // with nothing pending does nothing.
        jobScheduler.cancel(55)
        jobScheduler.cancel(56)
    }

    fun cancelTestJob(context: Context) {
        DebugLog.debug("JobSchedulerHelper", "cancelTestJob")
        (context.getSystemService("jobscheduler") as JobScheduler).cancel(59)
    }

    fun cancelWinkJob(context: Context) {
        DebugLog.debug("JobSchedulerHelper", "cancelWinkJob")
        // The stored value is set to 0 before the jobs are cancelled.
        TalvaDexUtil.setWinkFirstJob(context.contentResolver, 0)
        val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler
        jobScheduler.cancel(57)
        jobScheduler.cancel(58)
    }

    /**
     * Scans every pending job of this app in turn and returns false at the first one whose ID
     * equals jobId. It returns true if none match.
     */
    fun isJobAbsent(context: Context, jobId: Int): Boolean {
        val allPendingJobs = (context.getSystemService("jobscheduler") as JobScheduler).allPendingJobs
        for (job in allPendingJobs) {
            if (job.id == jobId) {
                DebugLog.debug("JobSchedulerHelper", jobId.toString() + " is started")
                return false
            }
        }
        return true
    }

    fun startDistanceJob(context: Context) {
        val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler
        // 900000 ms is a 15-minute period, which is also the shortest period JobScheduler accepts.
        val jobInfo = JobInfo.Builder(
            55,
             ComponentName(context, DistanceJobService::class.java)
        ).setPeriodic(900000L).build()
        // Scheduling an ID that is already pending would replace that job and restart its period,
        // so the job is scheduled only when absent.
        if (isJobAbsent(context, 55)) {
            DebugLog.debug("JobSchedulerHelper", "startDistanceJob")
            jobScheduler.schedule(jobInfo)
        }
    }

    /**
     * Schedules job 56 to run no sooner than 240000 ms (4 minutes) from now. A pending job 56 is
     * replaced, which restarts that delay.
     */
    fun startFirstDistanceJob(context: Context) {
        DebugLog.debug("JobSchedulerHelper", "startFirstDistanceJob")
        (context.getSystemService("jobscheduler") as JobScheduler).schedule(JobInfo.Builder(56,
            ComponentName(context, DistanceFirstJobService::class.java)
        ).setMinimumLatency(240000).build())
    }

    /**
     * Same pattern as the first distance job, with ID 58 and a minimum delay of 840000 ms, i.e. 14
     * minutes.
     */
    fun startFirstWinkJob(context: Context) {
        DebugLog.debug("JobSchedulerHelper", "startFirstWinkJob")
        (context.getSystemService("jobscheduler") as JobScheduler).schedule(
            JobInfo.Builder(
                58,
                ComponentName(context, WinkFirstJobService::class.java)
            ).setMinimumLatency(840000).build())
    }

    /**
     * One-shot job 59, run after at least 180000 ms (3 minutes).
     */
    fun startTestJob(context: Context) {
        DebugLog.debug("JobSchedulerHelper", "startTestJob")
        (context.getSystemService("jobscheduler") as JobScheduler).schedule(
            JobInfo.Builder(
                59,
                ComponentName(context, SeedlingTestService::class.java)
            ).setMinimumLatency(180000).build())
    }

    fun startWinkJob(context: Context) {
        val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler
        // 1800000 ms gives a 30-minute period. Like the distance job, it is scheduled only when ID
        // 57 is absent.
        val jobInfo = JobInfo.Builder(
            57,
            ComponentName(context, WinkJobService::class.java)
        ).setPeriodic(1800000L).build()
        if (isJobAbsent(context, 57)) {
            DebugLog.debug("JobSchedulerHelper", "startWinkJob")
            jobScheduler.schedule(jobInfo)
        }
    }
}
