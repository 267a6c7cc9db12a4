/*
 * Posts a low-storage notification when the alarm flag saved under StorageFragment.KEY_ALARM is on
 * and free space is at or below ten percent of the total reported by StorageUtil. Tapping it opens
 * MainActivity. It uses id 999, the same id as the battery notifications, so it replaces whichever
 * of them is showing.
 */
package com.velrivo.labs.domain

import android.app.Notification
import android.app.PendingIntent
import android.content.Context

import androidx.core.app.NotificationManagerCompat

import com.velrivo.labs.R
import com.velrivo.labs.fcm.NotificationBuilder
import com.velrivo.labs.ui.MainActivity
import com.velrivo.labs.ui.storage.StorageFragment
import com.velrivo.labs.util.SharedPrefUtil
import com.velrivo.labs.util.StorageUtil

object Storage {

    private const val STORAGE_CHANNEL = "Storage"
    private const val MAIN_ACTIVITY_INTENT_ID = 0

    fun handleStorageNotification(context: Context) {
        // The flag defaults to false, so nothing posts until the alarm key has been saved as true.
        val isAlarmActive = SharedPrefUtil.get(context, StorageFragment.KEY_ALARM, false)
        if (isAlarmActive) {
            val totalMemory = StorageUtil.totalMemory
            val totalFreeMemory = StorageUtil.totalFreeMemory
            // Multiplying by 100 before dividing gives a percentage directly. For example, total
            // 200 and free 20 give 100 * 20 / 200 = 10, which meets the threshold.
            val freeMemoryPercentage = 100 * totalFreeMemory / totalMemory
            // Fires at 10 percent free or less. There is no interval check, so each call while
            // storage is low posts again.
            if (freeMemoryPercentage <= 10) {
                val pendingIntent = PendingIntent.getActivity(context, MAIN_ACTIVITY_INTENT_ID, MainActivity.newIntent(context), PendingIntent.FLAG_UPDATE_CURRENT)
                val notification = NotificationBuilder(context)
                    .setTitle(context.getString(R.string.notification_title_low_storage))
                    .setContent(context.getString(R.string.notification_message_low_storage, StorageUtil.humanReadableByteCount(totalFreeMemory, true), "%${freeMemoryPercentage.toString()}"))
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setChannelName(STORAGE_CHANNEL)
                    .setChannelDescription(context.getString(R.string.storage_notification_channel_description))
                    .build()
                NotificationManagerCompat.from(context).notify(999, notification)
            }
        }
    }

}
