/*
 * Runs a foreground service that feeds live battery readings into
 * Battery.handleBatteryInfoIfNeeded. Both starting and stopping go through onStartCommand:
 * newIntent carries an ACTION extra, and any value other than START, including a missing intent,
 * stops the service. A START call moves the lifecycle on through super and attaches a single
 * observer to the lazily built BatteryLiveData. It then posts a notification whose Stop button
 * sends a STOP intent back to this same service.
 */
package com.velrivo.labs.service

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.Observer
import com.velrivo.labs.Constants
import com.velrivo.labs.R
import com.velrivo.labs.domain.Battery
import com.velrivo.labs.domain.Services
import com.velrivo.labs.fcm.NotificationBuilder
import com.velrivo.labs.ui.MainActivity
import com.velrivo.live_battery.BatteryInfo
import com.velrivo.live_battery.BatteryLiveData

class LabService : LifecycleService() {

    /**
     * Built on first use, so the battery data source is not created until the first START is
     * handled.
     */
    private val batteryLiveData by lazy { BatteryLiveData(this) }

    companion object {
        private const val ACTION = "action_type"

        private const val START = 0
        private const val STOP = 1

        const val ID = 1

        fun newIntent(context: Context, action: Int = START): Intent {
            val intent = Intent(context, LabService::class.java)
            intent.putExtra(ACTION, action)
            return intent
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.getIntExtra(LabService.ACTION, LabService.START)
        // For example, a restart with a null intent gives an action of null, which is not START,
        // so the service stops instead of resuming.
        if (action != LabService.START) {
            stopForeground(true)
            stopSelf()
            return super.onStartCommand(intent, flags, startId)
        }

        // Through super the lifecycle reaches STARTED, and only then does the LiveData deliver.
        super.onStartCommand(intent, flags, startId)

        // Observe liveData to update Battery, once however often START comes
        if (!batteryLiveData.hasObservers()) batteryLiveData.observe(this, Observer<BatteryInfo> { batteryInfo ->
            Battery.handleBatteryInfoIfNeeded(this@LabService.applicationContext, batteryInfo)
        })

        startForeground(LabService.ID, createNotification())
        // Asks the system to restart the service after it is killed; such restarts arrive with a
        // null intent and so take the stop branch above.
        return START_STICKY
    }

    private fun createNotification(): Notification {
        val intent = PendingIntent.getActivity(this, 1,
                MainActivity.newIntent(this),
                PendingIntent.FLAG_UPDATE_CURRENT)
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier stop PendingIntent each
        // time the notification is rebuilt.
        val endServiceAction = PendingIntent.getService(
                this,
                0,
                LabService.newIntent(this, LabService.STOP),
                PendingIntent.FLAG_CANCEL_CURRENT
        )
        return NotificationBuilder(this)
                .setTitle(getString(R.string.notification_title_real_time_analyze))
                .setContent(getString(R.string.notification_message_real_time_analyze))
                .setIntent(intent)
                .addButton(NotificationCompat.Action(Constants.NO_RES, getString(R.string.button_stop), endServiceAction))
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.baseline_build_white_18dp)
                .setChannelName(Services.CHANNEL_NAME)
                .setChannelDescription(getString(R.string.battery_notification_channel_description))
                .build()
    }
}
