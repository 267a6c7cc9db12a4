/*
 * Hosts the navigation drawer and swaps content fragments into one container through a
 * NavigationController that is created in onCreate and dropped in onDestroy. On creation it fills
 * the drawer header with user, OS and root status text and the wallpaper image. On a fresh start
 * it shows the apps screen. It starts scheduled jobs or alarms and a background service when the
 * Services checks allow, then loads a banner ad. On Marshmallow and later, storage permissions are
 * requested before the wallpaper is read or shared. Back presses close the drawer first; otherwise
 * a second press within two seconds exits.
 */
package com.velrivo.labs.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView
import com.velrivo.labs.R
import com.velrivo.labs.alarms.CustomAlarmManager
import com.velrivo.labs.domain.Services
import com.velrivo.labs.extensions.setWallpaper
import com.velrivo.labs.job.JobManager
import com.velrivo.labs.service.LabService
import com.velrivo.labs.ui.apps.AppsMainFragment
import com.velrivo.labs.ui.battery.BatteryFragment
import com.velrivo.labs.ui.connection.ConnectionFragment
import com.velrivo.labs.ui.device.DeviceFragment
import com.velrivo.labs.ui.feedback.FeedbackFragment
import com.velrivo.labs.ui.memory.MemoryFragment
import com.velrivo.labs.ui.screen.ScreenFragment
import com.velrivo.labs.ui.screen.WallpaperListener
import com.velrivo.labs.ui.settings.SettingsFragment
import com.velrivo.labs.ui.storage.StorageFragment
import com.velrivo.labs.util.DeviceUtil
import com.velrivo.labs.util.FabricUtil
import com.velrivo.labs.util.FileUtil
import com.velrivo.labs.util.IntentFactory
import com.velrivo.labs.util.OsUtil
import java.io.File

/**
 * As a WallpaperListener, any caller holding this activity can refresh the drawer's header image
 * through onWallpaperChanged.
 */
class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener, WallpaperListener {
    companion object {
        /**
         * These request codes are passed to requestPermissions, but only
         * REQUEST_PERMISSION_FOR_READ_WALLPAPER is handled in onRequestPermissionsResult here.
         */
        const val REQUEST_PERMISSIONS_FOR_SHARE = 1

        const val REQUEST_PERMISSION_FOR_SHARE_WALLPAPER_FROM_SCREEN = 2
        const val REQUEST_PERMISSION_FOR_LOAD_GALLERY = 3
        const val REQUEST_PERMISSION_FOR_READ_WALLPAPER = 4

        /**
         * Requested together when sharing, even though checkWritePermissionAndShareWallpaper only
         * checks the write permission.
         */
        val permissions = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val permissionsForChangeWallpaper = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.SET_WALLPAPER)

        /**
         * Requested before the wallpaper is loaded into the drawer header.
         */
        val permissionsForGetWallPaper = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE)

        fun newIntent(context: Context): Intent =
                Intent(context, MainActivity::class.java)
    }

    override fun getLayoutRes(): Int = R.layout.activity_main

    /**
     * Assigned in onCreate from the drawer header before checkPermissionAndGetWallpaper runs, so
     * every setWallpaper call after that finds it set.
     */
    private lateinit var headerImage: ImageView

    /**
     * Set by the first back press and cleared by a delayed post two seconds later; a back press
     * while it is true exits.
     */
    private var doubleBackToExitPressedOnce: Boolean = false
    private var navigationController: NavigationController? = null
    /**
     * Absolute path of the last image file made for sharing; it stays null when file creation
     * returns null, and then shareWallpaper skips the share intent.
     */
    private var wallpaperPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Created before the first navigate call below and released in onDestroy, which is why the
        // field is nullable and called with safe calls.
        navigationController = NavigationController(this)

        val toggle = ActionBarDrawerToggle(
                this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close)

        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        // Brings the toolbar's drawer icon into line with the drawer's current open or closed
        // state.
        toggle.syncState()

        findViewById<NavigationView>(R.id.nav_view).run {
            setNavigationItemSelectedListener(this@MainActivity)

            getHeaderView(0).run {
                findViewById<TextView>(R.id.nav_title)?.let { it.text = Build.USER }
                findViewById<TextView>(R.id.nav_desc)?.let { it.text = "${getString(R.string.nav_desc, DeviceUtil.osName)} (${getDeviceRootInfo()})" }

                headerImage = findViewById(R.id.headerImage)

                // Depends on headerImage being assigned on the line above, because initWallPaper
                // draws into it.
                checkPermissionAndGetWallpaper()

                findViewById<ImageView>(R.id.share_wallpaper).setOnClickListener {
                    checkWritePermissionAndShareWallpaper()
                }
            }
        }

        // Only on a fresh start; after recreation the fragment manager restores the fragment that
        // was already shown.
        if (savedInstanceState == null) {
            navigationController?.navigate(AppsMainFragment.newInstance(), R.id.framelayout_main)
        }

        with(Services) {
            // Lollipop and later schedule work through JobManager, and older versions fall back to
            // CustomAlarmManager.
            if (isStorageNotificationAvailable()) {
               if (OsUtil.hasLollipop()) {
                   JobManager.startJobsIfNeeded(this@MainActivity)
               } else {
                   CustomAlarmManager.startAlarmsIfNeeded(this@MainActivity)
               }
            }

            if (isRealTimeAnalyzeActive(this@MainActivity)) {
                startService(LabService.newIntent(this@MainActivity))
            }
        }

        loadAd()
    }

    private fun loadAd() {
        MobileAds.initialize(this, getString(R.string.admob_id))
        findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())
    }

    override fun onBackPressed() {
        // When the drawer is open, back only closes it and leaves the exit flag untouched.
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed()
                return
            }

            doubleBackToExitPressedOnce = true
            Toast.makeText(this, getString(R.string.exit_message), Toast.LENGTH_SHORT).show()

            // For example, presses at 0 ms and 1500 ms exit, but a second press at 2500 ms only
            // shows the toast again, because the flag was cleared at 2000 ms.
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        }
    }

    /**
     * The apps item names framelayout_main explicitly and the others rely on
     * NavigationController's default, which is the same container. nav_box launches another app
     * instead of a fragment. Returning true marks the tapped item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_apps -> {
                navigationController?.navigate(AppsMainFragment.newInstance(), R.id.framelayout_main)
            }

            R.id.nav_device -> {
                navigationController?.navigate(DeviceFragment.newInstance())
            }

            R.id.nav_display -> {
                navigationController?.navigate(ScreenFragment.newInstance())
            }

            R.id.nav_box -> {
                openPhoneBox()
            }

            R.id.nav_storage -> {
                navigationController?.navigate(StorageFragment.newInstance())
            }

            R.id.nav_battery -> {
                navigationController?.navigate(BatteryFragment.newInstance())
            }

            R.id.nav_connection -> {
                navigationController?.navigate(ConnectionFragment.newInstance())
            }

            R.id.nav_memory -> {
                navigationController?.navigate(MemoryFragment.newInstance())
            }

            R.id.nav_settings -> {
                navigationController?.navigate(SettingsFragment.newInstance())
            }

            R.id.nav_feedback -> {
                navigationController?.navigate(FeedbackFragment.newInstance())
            }
        }

        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, which is READ_EXTERNAL_STORAGE as the single entry of
        // permissionsForGetWallPaper; a denial does nothing here.
        if (requestCode == REQUEST_PERMISSION_FOR_READ_WALLPAPER
                && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            checkPermissionAndGetWallpaper()
        }
    }

    override fun onDestroy() {
        // Releases the controller, which holds a reference to this activity.
        navigationController = null
        super.onDestroy()
    }

    override fun onWallpaperChanged() {
        setWallpaper(headerImage)
    }

    private fun getDeviceRootInfo() = if (DeviceUtil.isDeviceRooted()) getString(R.string.device_rooted) else getString(R.string.device_not_rooted)

    private fun checkWritePermissionAndShareWallpaper() {
        // Below Marshmallow permissions are granted at install time, so sharing goes ahead
        // directly; the version check also guards requestPermissions, an API 23 Activity method.
        if (OsUtil.hasMarshmellow() && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissions, REQUEST_PERMISSIONS_FOR_SHARE)
        } else {
            shareWallpaper()
        }
    }

    private fun openPhoneBox() {
        FabricUtil.reportGenericEvent("PHONEBOX_MENU_CLICK")

        val phoneBoxpackage = "com.velrivo.phonebox"
        // Returns null when the package is not installed or has no launcher activity, and in that
        // case the store page opens instead. Each branch logs its own event.
        val intent = packageManager.getLaunchIntentForPackage(phoneBoxpackage)

        if (intent != null) {
            FabricUtil.reportGenericEvent("PHONEBOX_OPENED")

            startActivity(intent)
        } else {
            FabricUtil.reportGenericEvent("PHONEBOX_DOWNLOAD")

            startActivity(
                    Intent(Intent.ACTION_VIEW).setData(
                            Uri.parse("https://play.google.com/store/apps/details?id=$phoneBoxpackage")))
        }
    }

    private fun shareWallpaper() {
        // initImageFile stores the new file's path in wallpaperPath, which the block below reads;
        // createBitmapFromWallpaper gets the same file, which may be null.
        val file: File? = initImageFile()

        FileUtil.createBitmapFromWallpaper(this, file)

        // Create intent and navigate
        wallpaperPath?.let {
            // A content Uri of the app's FileProvider, which receiving apps can open.
            val imageUri = FileProvider.getUriForFile(this, "$packageName.fileprovider", File(it))
            val galleryIntent = IntentFactory.createIntentForLocalImage(imageUri)
            // The chooser lets the user pick the receiving app each time, titled by
            // share_wallpaper_title.
            this@MainActivity.startActivity(
                    Intent.createChooser(galleryIntent, getString(R.string.share_wallpaper_title)))

            FabricUtil.reportWallpaperShare(FabricUtil.WallpaperShareLoc.FROM_NAV)
        }
    }

    private fun initImageFile(): File? {
        // Sets wallpaperPath as a side effect, so shareWallpaper must call this before reading
        // that field.
        val file: File? = FileUtil.createImageFile(this)
        wallpaperPath = file?.absolutePath

        return file
    }

    private fun checkPermissionAndGetWallpaper() {
        // The same version gate as the share path; on grant, onRequestPermissionsResult calls this
        // method again and reaches initWallPaper.
        if (OsUtil.hasMarshmellow() && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissionsForGetWallPaper, REQUEST_PERMISSION_FOR_READ_WALLPAPER)
        } else {
            initWallPaper()
        }
    }

    private fun initWallPaper() {
        // Uses the same setWallpaper extension as onWallpaperChanged, so both paths load the
        // header image the same way.
        setWallpaper(headerImage)
    }
}
