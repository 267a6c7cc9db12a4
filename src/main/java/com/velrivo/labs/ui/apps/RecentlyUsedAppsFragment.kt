/*
 * Lists recently used apps for a time window ending now, shown only when the app holds
 * usage-access permission. onCreate wires the interactor over a repository and local data source
 * and reads the window length from the arguments. Each onResume checks the permission, then either
 * shows the settings prompt or runs a load. The load queries usage on the Default dispatcher, then
 * builds the adapter on Main. Every coroutine is a child of one Job, and item menu clicks route to
 * uninstall or stop.
 */
package com.velrivo.labs.ui.apps

import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivo.labs.Constants
import com.velrivo.labs.R
import com.velrivo.labs.core.DefaultErrorFactory
import com.velrivo.labs.data.AppsRepositoryImpl
import com.velrivo.labs.data.local.AppsLocalDataSource
import com.velrivo.labs.domain.Interactor
import com.velrivo.labs.domain.apps.GetRecentlyUsedAppsInteractor
import com.velrivo.labs.extensions.decorate
import com.velrivo.labs.model.DataHolder
import com.velrivo.labs.ui.BaseFragment
import com.velrivo.labs.util.FabricUtil
import com.velrivo.labs.util.IntentFactory
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecentlyUsedAppsFragment : BaseFragment(), CoroutineScope {

    /**
     * Parent of every coroutine launched through this scope, so one cancel stops all pending
     * loads.
     */
    private val job = Job()

    override val canShowAd: Boolean = false

    override val layoutRes: Int = R.layout.fragment_running_apps

    override val titleRes: Int = Constants.NO_RES

    private lateinit var getRecentlyUsedAppsInteractor: Interactor.SuspendInteractor<GetRecentlyUsedAppsInteractor.Params, List<ApplicationInfo>>

    /**
     * Length of the query window in milliseconds, subtracted from the current time to get the
     * start.
     */
    private var usageBeginTime: Long = USAGE_BEGIN_TIME

    /**
     * Keeps the last successful result; a failed fetch leaves it unchanged, so the adapter is
     * rebuilt with the previous list, or an empty one.
     */
    var runningApps: List<ApplicationInfo> = emptyList()

    /**
     * Main is the default, so code launched here may touch views unless it switches context.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    companion object {

        private const val BUNDLE_USAGE_BEGIN_TIME = "query_begin_time"
        /**
         * 1000 * 60 = 60,000 ms, a one-minute window.
         */
        private const val USAGE_BEGIN_TIME = 1000 * 60L

        /**
         * Arguments are set only for a non-null value; with null, onCreate keeps the one-minute
         * default.
         */
        fun newInstance(usageBeginTime: Long? = null): RecentlyUsedAppsFragment {
            return RecentlyUsedAppsFragment().apply {
                usageBeginTime?.let {
                    val bundle = Bundle().apply { putLong(BUNDLE_USAGE_BEGIN_TIME, it) }
                    arguments = bundle
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appContext = context!!.applicationContext
        val dataSource = AppsLocalDataSource(appContext)
        val repository = AppsRepositoryImpl(dataSource)
        val errorFactory = DefaultErrorFactory()
        getRecentlyUsedAppsInteractor = GetRecentlyUsedAppsInteractor(repository, errorFactory)

        arguments?.let {
            // The default also covers a bundle that lacks the key.
            usageBeginTime = it.getLong(BUNDLE_USAGE_BEGIN_TIME, USAGE_BEGIN_TIME)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.runningAppsView).layoutManager = LinearLayoutManager(activity)

        requireView().findViewById<RecyclerView>(R.id.runningAppsView).decorate()
    }

    override fun onResume() {
        super.onResume()
        // Checking on every resume lets the list load right after the user returns from granting
        // access in Settings.
        fetchRunningAppsIfPermissionGranted()
    }

    /**
     * Cancels the loads still running, so that none of them reaches for a view that is gone.
     */
    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    private fun fetchRunningAppsIfPermissionGranted() {
        if (isUsageAccessPermissionGranted()) {
            requireView().findViewById<View>(R.id.permissionLayout).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.runningAppsView).visibility = View.VISIBLE
            fetchRunningApps()
        } else {
            requireView().findViewById<RecyclerView>(R.id.runningAppsView).visibility = View.GONE
            requireView().findViewById<View>(R.id.permissionLayout).visibility = View.VISIBLE

            // The listener is set again on each resume that lands here, replacing the previous
            // one.
            requireView().findViewById<Button>(R.id.buttonSettings).setOnClickListener {
                startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
            }
        }
    }

    private fun fetchRunningApps(): Job {
        return launch(Dispatchers.Main) {
            withContext(Dispatchers.Default) {
                // With the default window and a current time T, the query covers T - 60,000
                // through T ms at daily interval granularity; the two clock reads may differ by a
                // few milliseconds.
                when (val holder = getRecentlyUsedAppsInteractor.execute(
                        GetRecentlyUsedAppsInteractor.Params(
                            UsageStatsManager.INTERVAL_DAILY,
                            System.currentTimeMillis() - usageBeginTime,
                            System.currentTimeMillis())
                )) {
                    is DataHolder.Success<List<ApplicationInfo>> -> runningApps = holder.data
                    else -> Unit
                }
            }

            // Runs back on Main after withContext returns, so the adapter is set on the UI thread.
            requireView().findViewById<RecyclerView>(R.id.runningAppsView).adapter = RecentlyUsedAppsAdapter(runningApps) { itemId, packageName ->
                when (itemId) {
                    R.id.delete -> uninstall(packageName)
                    R.id.stop -> stop(packageName)
                }
                // Every item id is reported as handled, including ones matched by neither branch.
                return@RecentlyUsedAppsAdapter true
            }
        }
    }

    private fun isUsageAccessPermissionGranted(): Boolean {
        val appOps = context?.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // The usage stats op is checked without throwing; MODE_DEFAULT and MODE_IGNORED both count
        // as not granted here.
        val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context?.packageName)
        // Only an explicit MODE_ALLOWED counts as granted.
        return mode == AppOpsManager.MODE_ALLOWED
    }

    fun uninstall(packageName: String) {
        startActivity(IntentFactory.createIntentForUninstallApp(packageName))
        // The analytics event is tagged with the "Running Apps" source label.
        FabricUtil.reportAppUninstall(packageName, "Running Apps")
    }

    fun stop(packageName: String) {
        // Opens the intent built by IntentFactory for this package instead of stopping the app
        // itself, then logs the stop event.
        startActivity(IntentFactory.createIntentForAppDetails(packageName))
        FabricUtil.reportAppStop(packageName)
    }
}
