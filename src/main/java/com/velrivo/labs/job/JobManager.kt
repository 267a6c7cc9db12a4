package com.velrivo.labs.job

import android.annotation.SuppressLint
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import com.velrivo.labs.util.OsUtil
import com.velrivo.labs.util.SharedPrefUtil
import java.util.concurrent.TimeUnit

object JobManager {

    private val KEY_JOBS_STARTED = "jobs_scheduled"

    private val DEFAULT_JOB_INTERVAL = TimeUnit.MINUTES.toMillis(15)

    @SuppressLint("NewApi")
    fun startJobsIfNeeded(context: Context) {
        // The stored flag makes scheduling happen once, until the preference is cleared or the
        // system drops the job, as on a reboot.
        if (SharedPrefUtil.get(context, KEY_JOBS_STARTED, false).not() || (OsUtil.hasLollipop() &&
                (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs.none { it.id == AlarmsJob.ID })) {

            if (OsUtil.hasLollipop()) {
                val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                val job = JobInfo.Builder(AlarmsJob.ID, ComponentName(context, AlarmsJob::class.java))
                // Runs once in every 15 minutes (900000 ms).
                job.setPeriodic(DEFAULT_JOB_INTERVAL)
                jobScheduler.schedule(job.build())
            }

            // Also set below Lollipop, so those devices never retry scheduling.
            SharedPrefUtil.put(context, KEY_JOBS_STARTED, true)
        }
    }

}
