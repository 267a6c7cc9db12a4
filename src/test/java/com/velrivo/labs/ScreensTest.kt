/*
 * Opens each drawer screen of the main activity under Robolectric and checks what it shows and
 * does: device info rows and copying, wallpaper share and change, storage usage and cleaning,
 * battery level and switches, connection type, the real-time analyze setting and feedback. State
 * is seeded through shadows and preferences before launch or before a screen opens. Results are
 * read back from views, dialogs, toasts, snackbars, started services and logged events.
 */
package com.velrivo.labs

import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.ACCESS_WIFI_STATE
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.WallpaperManager
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.velrivo.labs.domain.Battery
import com.velrivo.labs.domain.Services
import com.velrivo.labs.service.DeleteService
import com.velrivo.labs.service.LabService
import com.velrivo.labs.ui.storage.StorageFragment
import com.velrivo.labs.util.AlertManager
import com.velrivo.labs.util.DeviceUtil
import com.velrivo.labs.util.SharedPrefUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /**
     * Reads the snackbar's message view by its Material id. It is null when no snackbar is shown.
     */
    private fun Activity.snackbarText() =
            findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun deviceInfoListsTenBuildRowsCopiesALongPressedRowAndItsHintTurnsOff() {
        val activity = launchMain().get()
        val screen = activity.open(R.id.nav_device)!!
        val rows = screen.requireView().findViewById<RecyclerView>(R.id.deviceInfo).rows()
        // Ten rows in this fixed order, compared by their content text only.
        assertEquals(listOf(Build.USER, DeviceUtil.osName, Build.MANUFACTURER, Build.MODEL, Build.DEVICE, Build.BRAND,
                Build.DISPLAY, Build.PRODUCT, Build.BOOTLOADER, Build.HARDWARE),
                rows.map { it.findViewById<TextView>(R.id.content).text.toString() })

        // Row 3 is the model row in the order above.
        rows[3].performLongClick()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        val title = activity.getString(R.string.label_model)
        // The clip's label is the row title and its text the row value.
        assertEquals(title, clip.description.label)
        assertEquals(Build.MODEL, clip.getItemAt(0).text)
        // The success dialog names the copied row's title.
        assertEquals(activity.getString(R.string.success_copy_device_info, title),
                ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())

        // The same copy shows the hint snackbar, whose action turns the hint off in AlertManager.
        assertEquals(activity.getString(R.string.snackbar_device_info_copy), activity.snackbarText())
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertFalse(AlertManager.getShouldShowCopyDeviceInfoAlert(app))
    }

    @Test
    fun screenSharesChangesAndFindsWallpapers() {
        setWallpaper()
        grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val activity = launchMain().get()
        val view = activity.open(R.id.nav_display)!!.requireView()
        // The screen shows the current wallpaper on open.
        assertNotNull(view.findViewById<ImageView>(R.id.wallpaper).drawable)

        view.findViewById<Button>(R.id.shareWallpaper).performClick()
        // Storage is granted before launch, so sharing goes straight to a started intent that
        // carries the image.
        assertTrue(sharedImage(nextStarted()).isNotEmpty())

        view.findViewById<Button>(R.id.changeWallpaper).performClick()
        // A picked image uri that the resolver shadow serves as a 30 x 30 PNG.
        val picked = Uri.parse("content://media/external/images/media/7")
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        shadowOf(app.contentResolver).registerInputStream(picked, ByteArrayInputStream(png.toByteArray()))
        // Returns the picked uri as the OK result of the picker activity the change button
        // started.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent,
                Activity.RESULT_OK, Intent().setData(picked))
        // Width 30 on both the system wallpaper and the header image shows the picked bitmap was
        // applied and the header refreshed.
        assertEquals(30, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)?.width)
        val header = activity.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals(30, (header.findViewById<ImageView>(R.id.headerImage).drawable as BitmapDrawable).bitmap.width)

        view.findViewById<Button>(R.id.findWallpapers).performClick()
        // Find wallpapers opens the store page of a wallpaper app.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.hdwallpaper", nextStarted()?.dataString)
    }

    @Test
    fun storageShowsUsageSavesTheAlarmAndCleansDownloads() {
        // Data has 100 blocks with none free, and external has 300 with 100 free. At 4096 bytes a
        // block, 400 total blocks make 1,638,400 bytes, shown as 1.6 MB. The 300 used blocks make
        // 1,228,800 bytes, shown as 1.2 MB and 75%.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 300, 100, 100)
        val downloads = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
        File(downloads, "music").mkdirs()
        // 1500 plus 500 bytes in two files, one of them nested, gives the suggestion 2.0 kB for 2
        // files.
        File(downloads, "a.pdf").writeBytes(ByteArray(1500))
        File(downloads, "music/b.mp3").writeBytes(ByteArray(500))
        grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val activity = launchMain().get()
        // Clears services started at launch, so the delete service is the next one found below.
        shadowOf(app).clearStartedServices()
        val screen = activity.open(R.id.nav_storage)!!
        assertEquals(75, screen.requireView().findViewById<ProgressBar>(R.id.storage).progress)
        assertEquals("1.2 MB", screen.text(R.id.usedStorageInfo))
        assertEquals("of 1.6 MB", screen.text(R.id.totalStorageInfo))
        // Polled because the downloads details arrive after the usage gauges.
        waitUntil { screen.text(R.id.downloadsDetails) == activity.getString(R.string.label_file_suggestion, "2.0 kB", 2) }

        screen.requireView().findViewById<SwitchCompat>(R.id.switchStorage).performClick()
        // One click turns the switch on and stores the alarm key as true.
        assertTrue(SharedPrefUtil.get(app, StorageFragment.KEY_ALARM, false))

        screen.requireView().findViewById<Button>(R.id.cleanDownloads).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After idling, the confirmed clean has started the delete service.
        idle()
        val delete = shadowOf(app).nextStartedService
        assertEquals(DeleteService::class.java.name, delete.component?.className)
        // The service gets the directory name, not a full path.
        assertEquals(Environment.DIRECTORY_DOWNLOADS, delete.getStringExtra(DeleteService.BUNDLE_DIRECTORY_PATH))

        // Robolectric records started services without running them, so the test removes the
        // folder itself before the finish broadcast.
        downloads.deleteRecursively()
        app.sendBroadcast(Intent(StorageFragment.ACTION_DELETE_FINISH)
                .putExtra(DeleteService.BUNDLE_DIRECTORY_PATH, Environment.DIRECTORY_DOWNLOADS))
        idle()
        // The toast names the cleaned folder as Downloads.
        assertEquals(activity.getString(R.string.success_clean_files, "Downloads"), ShadowToast.getTextOfLatestToast())
        // With the folder gone, the downloads row is hidden.
        assertEquals(View.GONE, screen.requireView().findViewById<View>(R.id.downloadsFileContainer).visibility)

        // Leaving the screen before its counts end changes nothing: the counts wait until then.
        File(downloads.apply { mkdirs() }, "c.txt").writeBytes(ByteArray(1))
        val gate = holdDefaultDispatcher()
        val errors = mutableListOf<Throwable>()
        val handler = Thread.currentThread().uncaughtExceptionHandler
        // Uncaught errors are collected in the list instead of ending the thread, so any crash
        // from late work shows in the assert below.
        Thread.currentThread().setUncaughtExceptionHandler { _, error -> errors += error }
        try {
            activity.open(R.id.nav_storage)
            // Opening battery right after storage leaves the storage screen before the gate is
            // released.
            activity.open(R.id.nav_battery)
            gate.countDown()
            // A hundred rounds of idling with 10 ms sleeps give the released work about a second
            // to reach the screen that was left.
            repeat(100) { idle().also { Thread.sleep(10) } }
        } finally {
            // Restored in finally, so a failing step cannot leave the collecting handler in place.
            Thread.currentThread().uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun batteryShowsTheLevelAndPowerSourceAndSavesItsSwitches() {
        val activity = launchMain().get()
        val screen = activity.open(R.id.nav_battery)!!
        // A sticky broadcast of 42% charging over USB. Because it is sticky, it also reaches
        // receivers registered later.
        app.sendStickyBroadcast(batteryChanged(42, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB))
        idle()
        assertEquals("42", screen.text(R.id.leftBatteryInfo))
        assertEquals(42, screen.requireView().findViewById<ProgressBar>(R.id.power).progress)
        // The power source shows as the title of a toolbar menu item.
        assertEquals(activity.getString(R.string.label_charging_via_usb),
                activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_power_info).title)

        screen.requireView().findViewById<SwitchCompat>(R.id.switchBattery).performClick()
        assertTrue(Battery.isLowLevelBatteryNotificationAvailable(app))
        // Clicking the low-level switch leaves the full-charge setting off until its own switch is
        // clicked.
        assertFalse(Battery.isFullyChargedNotificationAvailable(app))
        screen.requireView().findViewById<SwitchCompat>(R.id.switchBatteryFullCharged).performClick()
        assertTrue(Battery.isFullyChargedNotificationAvailable(app))
    }

    @Test
    fun connectionShowsNotConnectedWifiOrMobile() {
        grant(ACCESS_WIFI_STATE, ACCESS_NETWORK_STATE)
        val activity = launchMain().get()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Each case sets the active network and reopens the screen, so the label and icon are read
        // fresh. A null type means no active network.
        listOf(Triple(null, R.string.label_connection_type_not_connected, R.drawable.ic_baseline_phonelink_erase_24px),
                Triple(ConnectivityManager.TYPE_WIFI, R.string.label_connection_type_wifi, R.drawable.ic_baseline_cell_wifi_24px),
                Triple(ConnectivityManager.TYPE_MOBILE, R.string.label_connection_type_mobile, R.drawable.ic_baseline_signal_cellular_alt_24px))
                .forEach { (type, label, icon) ->
                    connectivity.setActiveNetworkInfo(type?.let {
                        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
                    })
                    val screen = activity.open(R.id.nav_connection)!!
                    assertEquals(activity.getString(label), screen.text(R.id.textViewConnectionType))
                    // createdFromResId checks the shown drawable by the resource id it was loaded
                    // from.
                    assertEquals(icon, shadowOf(screen.requireView().findViewById<ImageView>(R.id.imageViewConnection).drawable).createdFromResId)
                }
    }

    @Test
    fun settingsSwitchSavesRealTimeAnalyzeAndStopsOrStartsLabService() {
        val activity = launchMain().get()
        // Clears launch-time services, so the next stop and start found come from the switch.
        shadowOf(app).clearStartedServices()
        val switch = activity.open(R.id.nav_settings)!!.requireView().findViewById<SwitchCompat>(R.id.switchRealTimeAnalyze)
        // The setting starts enabled on a fresh install.
        assertTrue(switch.isChecked)

        switch.performClick()
        assertFalse(Services.isRealTimeAnalyzeActive(app))
        // Switching off saves false and stops the lab service.
        assertEquals(LabService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        launchMain()
        // A relaunch with the setting off starts no service at all.
        assertNull(shadowOf(app).nextStartedService)

        switch.performClick()
        assertTrue(Services.isRealTimeAnalyzeActive(app))
        assertEquals(LabService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // The last two events record Open as false then true, one per toggle.
        assertEquals(listOf("false", "true"), events("REAL TIME ANALYZE").takeLast(2).map { it.attributes["Open"] })
    }

    @Test
    fun feedbackWarnsOnAShortMessageAndLogsALongOne() {
        val activity = launchMain().get()
        val view = activity.open(R.id.nav_feedback)!!.requireView()
        val message = view.findViewById<EditText>(R.id.message)
        // The count before sending, so only events from these sends are compared.
        val logged = events("FEEDBACK").size
        message.setText("short")
        view.findViewById<Button>(R.id.send).performClick()
        idle()
        assertEquals(activity.getString(R.string.snackbar_valid_feedback), activity.snackbarText())
        // A short message shows the validation snackbar and logs nothing.
        assertEquals(logged, events("FEEDBACK").size)

        // Spinner position 1 is logged as the BUG type.
        view.findViewById<Spinner>(R.id.type).setSelection(1)
        message.setText("The battery screen is great")
        view.findViewById<Button>(R.id.send).performClick()
        assertEquals(mapOf("type" to "BUG", "message" to "The battery screen is great"), events("FEEDBACK").last().attributes)
        // A sent message clears the field.
        assertEquals("", message.text.toString())
    }
}
