package com.velrivo.labs

import android.app.Application
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.google.android.material.navigation.NavigationView
import com.velrivo.labs.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.CountDownLatch

val app: Application get() = RuntimeEnvironment.getApplication()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds, while worker threads and coroutines finish. */
fun waitUntil(condition: () -> Boolean) {
    repeat(500) {
        idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("condition not met")
}

/**
 * Holds every worker of the Default dispatcher until the returned gate is counted down, so that
 * background loads and counts can't finish before then.
 */
fun holdDefaultDispatcher(): CountDownLatch = CountDownLatch(1).also { gate ->
    repeat(Runtime.getRuntime().availableProcessors() * 2) { GlobalScope.launch(Dispatchers.Default) { gate.await() } }
}

fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

/**
 * Starts MainActivity from the launcher intent, as Android does. FileProvider first forgets the
 * folders that it kept from an earlier test, which had another temporary directory.
 */
fun launchMain(): ActivityController<MainActivity> {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }
}

/** Picks a drawer item and returns the screen it shows. */
fun MainActivity.open(itemId: Int): Fragment? {
    onNavigationItemSelected(findViewById<NavigationView>(R.id.nav_view).menu.findItem(itemId))
    idle()
    return supportFragmentManager.findFragmentById(R.id.framelayout_main)
}

fun Fragment.text(id: Int): String = requireView().findViewById<TextView>(id).text.toString()

fun setWallpaper(): Bitmap {
    grant(android.Manifest.permission.SET_WALLPAPER)
    val bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
    WallpaperManager.getInstance(app).setBitmap(bitmap)
    return bitmap
}

fun events(name: String): List<CustomEvent> = Answers.getInstance().events.filter { it.name == name }

fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

/** Installs a package with a launcher activity, as a user or a system app. */
fun installApp(packageName: String, system: Boolean = false) {
    val packageManager = shadowOf(app.packageManager)
    packageManager.installPackage(PackageInfo().also {
        it.packageName = packageName
        it.applicationInfo = ApplicationInfo().apply {
            this.packageName = packageName
            flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
        }
    })
    val component = ComponentName(packageName, "$packageName.Main")
    packageManager.addActivityIfNotPresent(component)
    packageManager.addIntentFilterForActivity(component,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
}

/** Binds every row of the list, whether or not it is on screen. */
fun RecyclerView.rows(): List<View> {
    @Suppress("UNCHECKED_CAST")
    val adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>? ?: return emptyList()
    return (0 until adapter.itemCount).map { adapter.createViewHolder(this, 0).also { holder -> adapter.bindViewHolder(holder, it) }.itemView }
}

fun RecyclerView.packages(): List<String> = rows().map { it.findViewById<TextView>(R.id.packageName).text.toString() }

fun batteryChanged(level: Int, status: Int, plugged: Int = 0): Intent = Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
        .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)

/** The image that a share chooser offers, read through its Uri as a receiving app reads it. */
fun sharedImage(chooser: Intent?): ByteArray {
    assertEquals(Intent.ACTION_CHOOSER, chooser?.action)
    val uri = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
    return app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
}
