/*
 * Runs three of the app's services under Robolectric and checks what they leave behind. Sticky
 * battery broadcasts, registered StatFs figures and files on external storage are the inputs. The
 * shadow notification manager, alarm manager and recorded broadcasts are where the results are
 * read. Notifications are read from id 999 through postedTitle. Each test builds its own service
 * with Robolectric.buildService and uses the shared helpers app, idle, waitUntil and
 * batteryChanged.
 */
package com.velrivo.labs

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.os.BatteryManager
import android.os.Environment
import com.velrivo.labs.alarms.AlarmsService
import com.velrivo.labs.alarms.CustomAlarmManager
import com.velrivo.labs.domain.Battery
import com.velrivo.labs.job.AlarmsJob
import com.velrivo.labs.service.DeleteService
import com.velrivo.labs.service.LabService
import com.velrivo.labs.ui.storage.StorageFragment
import com.velrivo.labs.util.SharedPrefUtil
import com.velrivo.labs.util.StorageUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ServicesTest {

    /**
     * A getter, so the manager is looked up again on each access from the application of the
     * running test.
     */
    private val notificationManager get() = app.getSystemService(NotificationManager::class.java)

    /**
     * Gives null when nothing is posted under id 999, which is how the tests assert that no
     * notification appeared.
     */
    private fun postedTitle(): String? =
            shadowOf(notificationManager).getNotification(999)?.extras?.getString(Notification.EXTRA_TITLE)

    @Test
    fun labServiceWatchesTheBatteryInTheForegroundUntilItsStopButton() {
        // Both calls get true before the service starts, because the steps below expect both a low
        // and a full notification to be posted.
        Battery.updateLowLevelBatteryNotification(app, true)
        Battery.updateFullyChargedNotification(app, true)
        val service = Robolectric.buildService(LabService::class.java, LabService.newIntent(app)).create().startCommand(0, 1).get()
        idle()
        // single() fails the test unless the foreground notification has exactly one action. That
        // action is kept to stop the service at the end.
        val stop = shadowOf(service).lastForegroundNotification.actions.single()
        assertEquals(app.getString(R.string.button_stop), stop.title)

        // batteryChanged sets the scale to 100, so a level of 20 is 20 percent.
        app.sendStickyBroadcast(batteryChanged(20, BatteryManager.BATTERY_STATUS_DISCHARGING))
        idle()
        assertEquals(app.getString(R.string.notification_title_low_battery), postedTitle())
        // The "Battery" channel must exist once the first notification is posted.
        assertEquals(app.getString(R.string.battery_notification_channel_description),
                notificationManager.getNotificationChannel("Battery").description)
        // A second low reading within five minutes posts nothing.
        notificationManager.cancelAll()
        // The previous notification was cancelled, so a null title here shows that the service
        // posted nothing new.
        app.sendStickyBroadcast(batteryChanged(19, BatteryManager.BATTERY_STATUS_NOT_CHARGING))
        idle()
        assertNull(postedTitle())
        // This reading is full and plugged into AC, so the full-battery notification is expected.
        app.sendStickyBroadcast(batteryChanged(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC))
        idle()
        assertEquals(app.getString(R.string.notification_title_full_battery), postedTitle())

        // Hands the stop action's saved intent straight to onStartCommand with startId 2, as a tap
        // on the button would deliver it.
        service.onStartCommand(shadowOf(stop.actionIntent).savedIntent, 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun storageAlarmPostsTheLowStorageNotificationAtTenPercentFreeOrLess() {
        SharedPrefUtil.put(app, StorageFragment.KEY_ALARM, true)
        // The arguments are path, total blocks, free blocks and available blocks. The data
        // directory has 0 of 100 free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0)
        // External storage has 100 of 100 free, so the first job run must post nothing.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100)
        val job = Robolectric.buildService(AlarmsJob::class.java).create().get()
        // The check is done when onStartJob returns, so the job holds no wakelock after it.
        assertFalse(job.onStartJob(null))
        assertNull(postedTitle())

        // Now 10 of 100 blocks are free, exactly the ten percent limit in the test name, so the
        // low-storage notification is expected.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10)
        job.onStartJob(null)
        assertEquals(app.getString(R.string.notification_title_low_storage), postedTitle())

        notificationManager.cancelAll()
        Robolectric.buildService(AlarmsService::class.java).create().startCommand(0, 1)
        // waitUntil polls up to 500 times, 10 ms apart, because the service may post from another
        // thread.
        waitUntil { postedTitle() == app.getString(R.string.notification_title_low_storage) }

        // Before Lollipop the alarm is set again once the system has dropped it, as on a reboot.
        val alarmManager = app.getSystemService(AlarmManager::class.java)
        CustomAlarmManager.startAlarmsIfNeeded(app)
        // The two !! fail the test if startAlarmsIfNeeded scheduled no alarm.
        val alarm = shadowOf(alarmManager).nextScheduledAlarm!!.operation!!
        alarmManager.cancel(alarm)
        // The alarm is cancelled in AlarmManager and its PendingIntent is cancelled too. The
        // second call must therefore schedule a fresh alarm that targets AlarmsService.
        alarm.cancel()
        CustomAlarmManager.startAlarmsIfNeeded(app)
        assertEquals(AlarmsService::class.java.name, shadowOf(shadowOf(alarmManager).nextScheduledAlarm!!.operation).savedIntent.component?.className)
    }

    @Test
    fun deleteServiceDeletesTheFolderUnderItsNotificationAndBroadcastsTheFinish() {
        val folder = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media")
        File(folder, "Images/Sent").mkdirs()
        File(folder, "Images/Sent/a.jpg").writeText("jpeg")
        // One file sits in a nested folder and one at the top, so the service has to delete
        // recursively.
        File(folder, "b.opus").writeText("opus")
        val controller = Robolectric.buildService(DeleteService::class.java, DeleteService.newIntent(app, StorageUtil.WHATSAPP_MEDIA_LOCATION)).create()
        // Checked right after create, before any start command, so the foreground notification
        // comes from creation.
        assertEquals(app.getString(R.string.notification_title_delete_files),
                shadowOf(controller.get()).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))

        controller.startCommand(0, 1)
        // Waits for the finish broadcast, and it must carry the same directory path that was
        // passed to the service.
        waitUntil {
            shadowOf(app).broadcastIntents.any {
                it.action == StorageFragment.ACTION_DELETE_FINISH
                        && it.getStringExtra(DeleteService.BUNDLE_DIRECTORY_PATH) == StorageUtil.WHATSAPP_MEDIA_LOCATION
            }
        }
        assertFalse(folder.exists())
    }
}
