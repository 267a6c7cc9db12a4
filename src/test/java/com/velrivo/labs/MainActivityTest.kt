/*
 * Launches the main activity under Robolectric and checks its start-up work, back-press handling,
 * the phone box entry and the header's wallpaper share. Results are read through shadows, from
 * started intents and services, pending jobs, toasts and requested permissions, and from events
 * the test helpers record.
 */
package com.velrivo.labs

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.velrivo.labs.job.AlarmsJob
import com.velrivo.labs.service.LabService
import com.velrivo.labs.ui.apps.AppsMainFragment
import com.velrivo.labs.util.DeviceUtil
import io.fabric.sdk.android.Fabric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsTheDrawerHeaderAndAppsAndStartsTheBackgroundWork() {
        // Read access and a wallpaper are set up before launch, since the header is filled during
        // start-up.
        grant(READ_EXTERNAL_STORAGE)
        setWallpaper()
        val activity = launchMain().get()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.framelayout_main) is AppsMainFragment)
        // A positive height shows the content frame was laid out, not only inflated.
        assertTrue(activity.findViewById<View>(R.id.framelayout_main).height > 0)
        val header = activity.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals(Build.USER, header.findViewById<TextView>(R.id.nav_title).text)
        // The expected text calls DeviceUtil itself, so the check holds whether or not the host
        // looks rooted.
        val rooted = activity.getString(if (DeviceUtil.isDeviceRooted()) R.string.device_rooted else R.string.device_not_rooted)
        assertEquals("Running ${DeviceUtil.osName} ($rooted)", header.findViewById<TextView>(R.id.nav_desc).text)
        assertNotNull(header.findViewById<ImageView>(R.id.headerImage).drawable)
        val jobScheduler = app.getSystemService(JobScheduler::class.java)
        // Only periodic jobs are compared, and they must be exactly the alarms job.
        assertEquals(listOf(AlarmsJob.ID), jobScheduler.allPendingJobs.filter { it.isPeriodic }.map { it.id })
        assertEquals(LabService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertNotNull(activity.findViewById<AdView>(R.id.adView).request)
        // single() also requires Crashlytics to be the only kit. The user id must equal the app's
        // session id.
        assertTrue(Fabric.kits.single() is Crashlytics)
        assertEquals(LabsApp.sessionId, Crashlytics.userId)

        // The storage job is scheduled again once the system has dropped it, as on a reboot.
        jobScheduler.cancelAll()
        launchMain()
        assertEquals(listOf(AlarmsJob.ID), jobScheduler.allPendingJobs.map { it.id })
    }

    @Test
    fun backClosesTheDrawerThenLeavesOnASecondPressWithinTwoSeconds() {
        val activity = launchMain().get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Passing false skips the animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        // Fifty 20 ms steps give the closing animation a full second, and computeScroll moves the
        // drawer on each step.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            drawer.computeScroll()
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // Closing the drawer does not count as a first exit press.
        assertNull(ShadowToast.getLatestToast())

        activity.onBackPressed()
        assertEquals(activity.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast())
        // 2001 ms is just past the two-second window, so the next press starts over with a toast
        // instead of leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001))
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        // This press follows the previous one at once, inside the window, so the activity
        // finishes.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun phoneBoxOpensTheAppOrElseItsStorePage() {
        val activity = launchMain().get()
        // With the phone box app absent, the entry opens its store page.
        activity.open(R.id.nav_box)
        assertEquals("https://play.google.com/store/apps/details?id=com.velrivo.phonebox", nextStarted()?.dataString)

        installApp("com.velrivo.phonebox")
        activity.open(R.id.nav_box)
        // Once the app is installed, the entry launches it. The event count is one after both
        // opens, so only that launch logs an event.
        assertEquals("com.velrivo.phonebox", nextStarted()?.component?.packageName)
        assertEquals(1, events("PHONEBOX_OPENED").size)
    }

    @Test
    fun headerShareAsksForStorageThenWritesTheWallpaperAndOffersIt() {
        setWallpaper()
        val activity = launchMain().get()
        val share = activity.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
                .findViewById<ImageView>(R.id.share_wallpaper)
        share.performClick()
        // Without the grant, the click asks for write access. The sequence drains every started
        // intent to show that no chooser was started.
        assertTrue(WRITE_EXTERNAL_STORAGE in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertTrue(generateSequence { nextStarted() }.none { it.action == Intent.ACTION_CHOOSER })

        grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        share.performClick()
        // With both grants, the click starts a share whose image the sharedImage helper reads as
        // non-empty.
        assertTrue(sharedImage(nextStarted()).isNotEmpty())
    }
}
