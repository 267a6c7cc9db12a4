/*
 * Decides from one BatteryInfo reading whether to post a low-battery or a fully-charged
 * notification. It uses two on/off flags and a last-notified time kept in shared preferences.
 * handleBatteryInfoIfNeeded runs both checks in turn on every call, and the other functions read
 * or write those preference values. Both notifications open MainActivity when tapped and use id
 * 999, so a newer one replaces whichever is showing.
 */
package com.velrivo.labs.domain

import android.app.Notification
import android.app.PendingIntent
import android.content.Context

import androidx.core.app.NotificationManagerCompat

import com.velrivo.labs.R
import com.velrivo.labs.fcm.NotificationBuilder
import com.velrivo.labs.ui.MainActivity
import com.velrivo.labs.util.SharedPrefUtil
import com.velrivo.live_battery.BatteryInfo
import com.velrivo.live_battery.BatteryStatus

object Battery {

    private const val CHANNEL_NAME                                  = "Battery"
    private const val KEY_LOW_BATTERY_NOTIFICATION                  = "low_battery"
    private const val KEY_FULLY_CHARGED_NOTIFICATION                = "fully_charged"
    private const val KEY_LOW_BATTERY_NOTIFICATION_LAST_NOTIFIED_TIME = "last_notified_time"
    /**
     * 5 * 60 * 1000 = 300,000 ms, which is five minutes. This Int is widened when it is compared
     * with the Long time difference.
     */
    private const val LOW_LEVEL_BATTERY_NOTIFICATION_INTERVAL       = 5 * 60 * 1000
    /**
     * The check is strictly below this value: 24 percent notifies, 25 does not.
     */
    private const val LOW_LEVEL_BATTERY_PERCENTAGE                  = 25
    private const val MAIN_ACTIVITY_INTENT_ID                       = 0

    fun handleBatteryInfoIfNeeded(context: Context, batteryInfo: BatteryInfo?) {
        // Both flags default to false, so nothing posts until the update functions store true. A
        // null reading skips both branches.
        if (isLowLevelBatteryNotificationAvailable(context)
            && batteryInfo != null
            && batteryInfo.percentage < LOW_LEVEL_BATTERY_PERCENTAGE
            && batteryInfo.status == BatteryStatus.NOT_CHARGING) {
            // A missing timestamp reads as 0L, so the first eligible call posts at once. Later,
            // with last 1,000,000 and now 1,250,000, the 250,000 ms gap is too short and nothing
            // posts; at 1,300,000 it posts.
            val lastNotifiedTime = getLastNotifiedTime(context)
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastNotifiedTime >= LOW_LEVEL_BATTERY_NOTIFICATION_INTERVAL) {
                // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent and
                // refreshes its extras.
                val pendingIntent = PendingIntent.getActivity(context, MAIN_ACTIVITY_INTENT_ID, MainActivity.newIntent(context), PendingIntent.FLAG_UPDATE_CURRENT)
                val notification = NotificationBuilder(context)
                    .setTitle(context.getString(R.string.notification_title_low_battery))
                    .setContent(context.getString(R.string.notification_message_low_battery, batteryInfo.percentage.toString()))
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setChannelName(CHANNEL_NAME)
                    .setChannelDescription(context.getString(R.string.battery_notification_channel_description))
                    .build()
                NotificationManagerCompat.from(context).notify(999, notification)
                // The stamp is taken after posting, and this is what holds the next low-battery
                // post back for five minutes.
                setLowLevelBatteryNotificationLastNotifiedTime(context, System.currentTimeMillis())
            }
        }

        // This runs whether or not the first branch posted. It has no interval check, so each call
        // while the status is FULL posts again.
        if (isFullyChargedNotificationAvailable(context)
            && batteryInfo != null
            && batteryInfo.status == BatteryStatus.FULL) {
            val pendingIntent = PendingIntent.getActivity(context, MAIN_ACTIVITY_INTENT_ID, MainActivity.newIntent(context), PendingIntent.FLAG_UPDATE_CURRENT)
            val notification = NotificationBuilder(context)
                .setTitle(context.getString(R.string.notification_title_full_battery))
                .setContent(context.getString(R.string.notification_message_full_battery))
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setChannelName(CHANNEL_NAME)
                .setChannelDescription(context.getString(R.string.battery_notification_channel_description))
                .build()
            NotificationManagerCompat.from(context).notify(999, notification)
            // This writes the low-battery timestamp, so a fully-charged post also holds back the
            // next low-battery post for five minutes.
            setLowLevelBatteryNotificationLastNotifiedTime(context, System.currentTimeMillis())
        }
    }

    fun isLowLevelBatteryNotificationAvailable(context: Context): Boolean = SharedPrefUtil.get(context, KEY_LOW_BATTERY_NOTIFICATION, false)

    fun updateLowLevelBatteryNotification(context: Context, isAvailable: Boolean) {
        SharedPrefUtil.put(context, KEY_LOW_BATTERY_NOTIFICATION, isAvailable)
    }

    fun setLowLevelBatteryNotificationLastNotifiedTime(context: Context, time: Long) {
        SharedPrefUtil.put(context, KEY_LOW_BATTERY_NOTIFICATION_LAST_NOTIFIED_TIME, time)
    }

    fun getLastNotifiedTime(context: Context): Long = SharedPrefUtil.get(context, KEY_LOW_BATTERY_NOTIFICATION_LAST_NOTIFIED_TIME, 0L)

    fun isFullyChargedNotificationAvailable(context: Context): Boolean = SharedPrefUtil.get(context, KEY_FULLY_CHARGED_NOTIFICATION, false)

    fun updateFullyChargedNotification(context: Context, isAvailable: Boolean) {
        SharedPrefUtil.put(context, KEY_FULLY_CHARGED_NOTIFICATION, isAvailable)
    }

}
