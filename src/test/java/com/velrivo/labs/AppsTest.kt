/*
 * Drives the apps and memory screens end to end under Robolectric. Installed apps, usage stats,
 * app-op modes and memory info are seeded through shadows, then the main activity is launched and
 * its lists are polled. The two tests cover the tabs, search, each row-menu action and the rate-us
 * prompt, then the RAM gauge, usage-access prompt and recent apps.
 */
package com.velrivo.labs

import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.velrivo.labs.util.SharedPrefUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

@RunWith(RobolectricTestRunner::class)
class AppsTest {

    private val notes = "com.example.notes"
    private val maps = "com.example.maps"

    @Test
    fun tabsListInstalledAndSystemAppsSearchNarrowsAndRowMenuActs() {
        installApp(notes)
        installApp(maps)
        // Marked as a system app, so it belongs only in the second tab.
        installApp("com.android.dialer", system = true)
        // Typing before the first load ends is taken, and the load still lists every app.
        val gate = holdDefaultDispatcher()
        val activity = launchMain().get()
        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        search.setQuery("maps", false)
        gate.countDown()
        // The pager pages are children of the fragment in the main frame. Index 0 is the installed
        // tab and 1 the system tab, and both reuse the same list id.
        val pages = activity.supportFragmentManager.findFragmentById(R.id.framelayout_main)!!.childFragmentManager.fragments
        val installed = pages[0].requireView().findViewById<RecyclerView>(R.id.installedApps)
        val system = pages[1].requireView().findViewById<RecyclerView>(R.id.installedApps)
        // Notes must appear even though "maps" was typed during loading. containsAll allows for
        // other installed packages, while the system tab must hold exactly the dialer.
        waitUntil { installed.packages().containsAll(listOf(notes, maps)) && system.packages() == listOf("com.android.dialer") }

        search.setQuery("notes", false)
        // A query typed after loading does narrow the list, here to exactly one row.
        waitUntil { installed.packages() == listOf(notes) }

        val row = installed.rows().single()
        // Each menu item is checked by the action of the intent it starts. mapOf keeps insertion
        // order, so delete runs last and is the first uninstall the rate-us check below depends
        // on.
        mapOf(R.id.launch to Intent.ACTION_MAIN, R.id.share to Intent.ACTION_CHOOSER, R.id.store to Intent.ACTION_VIEW,
                R.id.details to Settings.ACTION_APPLICATION_DETAILS_SETTINGS, R.id.delete to Intent.ACTION_DELETE)
                .forEach { (item, action) ->
                    row.performClick()
                    // The adapter builds a new popup on every click, so the latest one is fetched
                    // each round.
                    ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(item, 0)
                    val intent = nextStarted()!!
                    assertEquals(action, intent.action)
                }
        // The first uninstall only starts the rate-us clock; one more than two days later asks.
        assertNull(ShadowDialog.getLatestDialog())
        // Three days back is now minus 259,200,000 ms, past the two-day mark. The L keeps the
        // product a Long.
        SharedPrefUtil.put(app, "rate_us", System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L)
        row.performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.delete, 0)
        assertNotNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun memoryShowsRamThenAsksForUsageAccessThenListsTheRecentlyUsedApps() {
        // 1 GiB free of 4 GiB gives 3 GiB used, which the screen should show as 3.00GB of 4.00GB
        // and 75%.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            availMem = 1L shl 30
            totalMem = 4L shl 30
        })
        installApp(notes)
        installApp(maps)
        val usageStats = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        val now = System.currentTimeMillis()
        // An app used in the window and since uninstalled is passed over.
        listOf(notes, maps, "com.example.removed").forEach {
            usageStats.addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                    .setPackageName(it).setFirstTimeStamp(now - 30_000).setLastTimeStamp(now - 1_000).build())
        }
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // Usage access starts denied, so the recent tab first shows its permission prompt.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        val activity = launchMain().get()
        // Page 0 is the RAM view and page 1 the recently used apps.
        val pages = activity.open(R.id.nav_memory)!!.childFragmentManager.fragments
        assertEquals("3.00GB", pages[0].text(R.id.usedMemoryInfo))
        assertEquals("of 4.00GB", pages[0].text(R.id.totalMemoryInfo))
        assertEquals(75, pages[0].requireView().findViewById<ProgressBar>(R.id.memory).progress)
        var recent = pages[1].requireView()
        assertEquals(View.VISIBLE, recent.findViewById<View>(R.id.permissionLayout).visibility)

        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // Reopening the screen rebuilds the recent page, which now sees the granted access.
        recent = activity.open(R.id.nav_memory)!!.childFragmentManager.fragments[1].requireView()
        assertEquals(View.GONE, recent.findViewById<View>(R.id.permissionLayout).visibility)
        val list = recent.findViewById<RecyclerView>(R.id.runningAppsView)
        // Compared as sets, so order is ignored. The uninstalled package must not appear.
        waitUntil { list.packages().toSet() == setOf(notes, maps) }
    }
}
