/*
 * Runs periodically under JobScheduler, and below Oreo it starts LabService if it is not running;
 * on every run it then hands the storage notification to Storage, all synchronously.
 */
package com.velrivo.labs.job

import android.annotation.TargetApi
import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Build
import com.velrivo.labs.R
import com.velrivo.labs.domain.Storage
import com.velrivo.labs.extensions.isServiceRunning
import com.velrivo.labs.service.LabService
import com.velrivo.labs.util.OsUtil

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class AlarmsJob : JobService() {

    companion object {
        const val ID = 1
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        val service = getString(R.string.service_labs)

        // On Oreo and later the service is never started from here, whether it is running or not.
        if (isServiceRunning(service).not() && OsUtil.hasOreo().not()) {
            startService(LabService.newIntent(this))
        }

        Storage.handleStorageNotification(this)
        // The work is done by now, so the job ends here and holds no wakelock.
        return false
    }

    /**
     * Returning true asks the system to reschedule the job if it is stopped early.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return true
    }

}
