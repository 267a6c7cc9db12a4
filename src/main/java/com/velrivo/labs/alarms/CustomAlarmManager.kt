/*
 * Schedules a repeating alarm that starts AlarmsService about every fifteen minutes, and records
 * in shared preferences that it did so. startAlarmsIfNeeded can be called any number of times; it
 * schedules only when no alarm appears to be active.
 */
package com.velrivo.labs.alarms

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock

import com.velrivo.labs.util.SharedPrefUtil

object CustomAlarmManager {

    private const val REQUEST_ALARMS_SERVICE = 0
    private const val KEY_ALARMS_STARTED = "alarms_scheduled"
    private const val DEFAULT_ALARM_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES

    /**
     * The stored flag stops later calls from rescheduling while the alarm's PendingIntent is still
     * there; the system drops both on a reboot or force stop.
     */
    fun startAlarmsIfNeeded(context: Context) {
        val intent = Intent(context.applicationContext, AlarmsService::class.java)
        // Both the stored flag and an existing PendingIntent are needed; FLAG_NO_CREATE returns
        // null instead of creating one, so a flag left true after a reboot still leads to
        // rescheduling.
        val isAlarmsStarted = SharedPrefUtil.get(context = context, key = KEY_ALARMS_STARTED, defValue = false) &&
                PendingIntent.getService(context.applicationContext, REQUEST_ALARMS_SERVICE, intent, PendingIntent.FLAG_NO_CREATE) != null
        if (!isAlarmsStarted) {
            // The same request code and intent give back the same PendingIntent, so setRepeating
            // replaces any earlier alarm for it instead of adding a second one.
            val pendingIntent =
                    PendingIntent.getService(context.applicationContext, REQUEST_ALARMS_SERVICE, intent,
                                             PendingIntent.FLAG_UPDATE_CURRENT)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // ELAPSED_REALTIME does not wake the device, so an alarm due during sleep fires at the
            // next wake; the trigger time is now, so the first run comes right away.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                                      DEFAULT_ALARM_INTERVAL, pendingIntent)

            SharedPrefUtil.put(context, KEY_ALARMS_STARTED, true)
        }
    }


}
