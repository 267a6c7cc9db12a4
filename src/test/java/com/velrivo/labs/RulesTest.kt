/*
 * Checks small rules one at a time: the recently-used-apps parameter checks, byte-count
 * formatting, recursive directory deletion, connection speed by network type, and the channel name
 * a notification needs.
 */
package com.velrivo.labs

import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.velrivo.labs.core.DefaultErrorFactory
import com.velrivo.labs.core.Error
import com.velrivo.labs.data.AppsRepositoryImpl
import com.velrivo.labs.data.local.AppsLocalDataSource
import com.velrivo.labs.domain.apps.GetRecentlyUsedAppsInteractor
import com.velrivo.labs.fcm.NotificationBuilder
import com.velrivo.labs.model.DataHolder
import com.velrivo.labs.ui.connection.Connectivity
import com.velrivo.labs.util.StorageUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun recentlyUsedAppsRejectMissingParamsAndAnEmptyInterval() = runBlocking {
        val interactor = GetRecentlyUsedAppsInteractor(AppsRepositoryImpl(AppsLocalDataSource(app)), DefaultErrorFactory())
        // A null params object is rejected, and so is a case passing 5_000 twice, which the test
        // name calls an empty interval. Both give business errors with code 0 but different
        // messages.
        assertEquals(DataHolder.Fail(Error.BusinessError(0, "Illegal params!")), interactor.execute(null))
        assertEquals(DataHolder.Fail(Error.BusinessError(0, "Illegal arguments!")),
                interactor.execute(GetRecentlyUsedAppsInteractor.Params(0, 5_000, 5_000)))
    }

    @Test
    fun byteCountsStayInBytesBelowOneUnitElseTakeSiOrBinaryUnits() {
        // 999 stays in bytes. 1536 is 1.536 in SI units, shown as 1.5 kB, and exactly 1.5 in
        // binary units, shown as 1.5 KiB.
        assertEquals("999 B", StorageUtil.humanReadableByteCount(999, true))
        assertEquals("1.5 kB", StorageUtil.humanReadableByteCount(1536, true))
        assertEquals("1.5 KiB", StorageUtil.humanReadableByteCount(1536, false))
    }

    @Test
    fun deleteDirectoryRemovesNestedFilesAndPassesOverAMissingFolder() {
        val root = Files.createTempDirectory("labs").toFile()
        File(root, "a/b").mkdirs()
        File(root, "a/b/c.txt").writeText("c")
        File(root, "d.txt").writeText("d")
        // Nested folders, top-level files and the root itself are all removed.
        StorageUtil.deleteDirectory(root)
        assertFalse(root.exists())
        // A second call on the missing root must return without throwing.
        StorageUtil.deleteDirectory(root)
    }

    @Test
    fun wifiIsFastMobileByItsSubtypeAndOtherTypesAreSlow() {
        assertTrue(Connectivity.isConnectionFast(ConnectivityManager.TYPE_WIFI, 0))
        // LTE rates fast and EDGE slow, so mobile speed depends on the subtype. The subtype 0 is
        // passed for wifi and ethernet.
        assertTrue(Connectivity.isConnectionFast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE))
        assertFalse(Connectivity.isConnectionFast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE))
        // A type other than wifi or mobile, here ethernet, counts as slow.
        assertFalse(Connectivity.isConnectionFast(ConnectivityManager.TYPE_ETHERNET, 0))
    }

    @Test
    fun aNotificationNeedsAChannelName() {
        // A builder with a title but no channel name fails on build.
        assertThrows(IllegalArgumentException::class.java) { NotificationBuilder(app).setTitle("Labs").build() }
    }
}
