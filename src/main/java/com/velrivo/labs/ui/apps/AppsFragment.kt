/*
 * Shows a list of apps loaded through an interactor, lets the user filter it by package name and
 * act on each entry, and may offer a rating prompt after an uninstall. onCreate builds the loading
 * chain from the application context and reads the list type that newInstance put in the
 * arguments. Each onResume reloads the list in a coroutine tied to a job that onDestroy cancels.
 * The loaded list goes to a new AppsAdapter and a copy into cachedApps; search then empties and
 * refills the adapter's list in place. Menu ids sent back by the adapter pick which
 * intent-starting action runs.
 */
package com.velrivo.labs.ui.apps

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import androidx.annotation.LayoutRes
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivo.labs.R
import com.velrivo.labs.data.AppsRepository
import com.velrivo.labs.data.AppsRepositoryImpl
import com.velrivo.labs.data.DataSource
import com.velrivo.labs.data.local.AppsLocalDataSource
import com.velrivo.labs.domain.Interactor
import com.velrivo.labs.domain.apps.GetInstalledAppsInteractor
import com.velrivo.labs.domain.apps.GetSystemAppsInteractor
import com.velrivo.labs.extensions.decorate
import com.velrivo.labs.model.DataHolder
import com.velrivo.labs.ui.BaseFragment
import com.velrivo.labs.util.FabricUtil
import com.velrivo.labs.util.IntentFactory
import com.velrivo.labs.util.SharedPrefUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class AppsFragment : BaseFragment(), CoroutineScope {

    override val canShowAd: Boolean = false

    private val job = Job()

    /**
     * Every coroutine from this scope starts on the main thread, and all of them end together when
     * job is cancelled.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    @get:LayoutRes
    override val layoutRes: Int
        get() = R.layout.fragment_apps

    @get:MenuRes
    override val menuRes: Int
        get() = R.menu.menu_apps

    @get:StringRes
    override val titleRes: Int
        get() = R.string.screen_title_apps

    private lateinit var getAppsInteractor: Interactor.SuspendRetrieveInteractor<List<ApplicationInfo>>

    private lateinit var getSystemAppsInteractor: Interactor.SuspendRetrieveInteractor<List<ApplicationInfo>>

    /**
     * This is the same list instance the adapter holds. searchInApps clears and refills it rather
     * than replacing it, so that the adapter sees the changes.
     */
    private var apps: MutableList<ApplicationInfo> = mutableListOf()

    /**
     * Holds the full result of the last load, so a search always filters all apps and an empty
     * query can restore them.
     */
    private var cachedApps: MutableList<ApplicationInfo> = mutableListOf()

    /**
     * 0 selects getAppsInteractor and 1 selects getSystemAppsInteractor; fetchApps treats any
     * other value like 0. The value is also passed on to AppsAdapter.
     */
    private var appType: Int = 0

    private var search: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context!!.applicationContext.let {
            val localDataSource: DataSource.Local<String, ApplicationInfo> = AppsLocalDataSource(it)
            // One repository backs both interactors; fetchApps picks which one runs on each load.
            val appsRepository: AppsRepository = AppsRepositoryImpl(localDataSource)

            getAppsInteractor = GetInstalledAppsInteractor(appsRepository)
            getSystemAppsInteractor = GetSystemAppsInteractor(appsRepository)
        }

        arguments?.let {
            // With no arguments or no key, appType stays 0.
            appType = it.getInt(BUNDLE_TYPE, 0)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Set up only once here, because fetchApps replaces just the adapter on each load.
        requireView().findViewById<RecyclerView>(R.id.installedApps).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.installedApps).decorate()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from another screen, such as the uninstall one,
        // loads the list again.
        fetchApps()
    }

    /**
     * Cancels the loads still running, so that none of them reaches for a view that is gone.
     */
    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val searchMenuItem = menu.findItem(R.id.action_search)

        val searchView = searchMenuItem.actionView as SearchView
        searchView.queryHint = getString(R.string.action_search)

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                searchInApps(query)
                // Returning false leaves SearchView's own handling in place. Filtering runs on
                // each keystroke and again on submit.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                searchInApps(newText)
                return false
            }
        })
    }

    private fun fetchApps() = launch(Dispatchers.Main) {
        // The interactor call runs off the main thread. The code after this block resumes on Main,
        // where views may be touched.
        withContext(Dispatchers.Default) {
            val result = when (appType) {
                0 -> {
                    getAppsInteractor.execute()
                }
                1 -> {
                    getSystemAppsInteractor.execute()
                }
                else -> {
                    getAppsInteractor.execute()
                }
            }
            // On any result other than Success, apps keeps its earlier contents, which are empty
            // on the first load.
            if (result is DataHolder.Success) {
                apps = result.data.toMutableList()
            }
        }

        // This must be a copy, not the same list: search clears apps, and cachedApps must still
        // hold everything.
        cachedApps = apps.toMutableList()

        // A new adapter is made on each load, bound to the apps instance that search changes. The
        // callback receives a menu id and a package name and always returns true.
        requireView().findViewById<RecyclerView>(R.id.installedApps).adapter = AppsAdapter(appType, apps) { item, app ->
            when (item) {
                // Inside this coroutine block the call resolves to the fragment's launch(String),
                // because a String is no coroutine context.
                R.id.launch -> launch(app)

                R.id.delete -> uninstall(app)

                R.id.share -> share(app)

                R.id.store -> navigateToPlayStore(app)

                R.id.details -> showDetails(app)
            }
            true
        }
    }

    @SuppressLint("CheckResult")
    private fun searchInApps(text: String) {
        // The adapter holds this same list, so each change here needs notifyDataSetChanged. An
        // earlier search still running is disposed, so its matches don't join this one's.
        search?.dispose()
        apps.clear()
        if (TextUtils.isEmpty(text)) {
            apps.addAll(cachedApps)
            requireView().findViewById<RecyclerView>(R.id.installedApps).adapter?.notifyDataSetChanged()
            return
        }

        // Filtering runs on an io thread, each match is added on the main thread, and the adapter
        // is notified once on completion. Matching is a case-sensitive substring test on the
        // package name, so "goo" matches com.google.x but "Goo" does not.
        search = Observable.fromIterable(cachedApps)
            .filter { it.packageName.contains(text) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = {
                    apps.add(it)
                },
                onComplete = {
                    requireView().findViewById<RecyclerView>(R.id.installedApps).adapter?.notifyDataSetChanged()
                })
    }

    private fun launch(app: String) {
        startActivity(IntentFactory.createIntentForLaunchApp(activity!!, app))
        FabricUtil.reportAppNavigation(app)
    }

    private fun uninstall(app: String) {
        startActivity(IntentFactory.createIntentForUninstallApp(app))
        FabricUtil.reportAppUninstall(app)
        showRateUsDialogIfNeeded()
    }

    private fun share(app: String?) {
        startActivity(Intent.createChooser(IntentFactory.createIntentForShareApp(app!!), getString(R.string.screen_title_share)))
        FabricUtil.reportAppShare(app)
    }

    private fun showDetails(app: String) {
        startActivity(IntentFactory.createIntentForAppDetails(app))
        FabricUtil.reportDetailsNavigation(app)
    }

    private fun navigateToPlayStore(app: String) {
        try {
            // The market: scheme is tried first; if no installed activity handles it, the https
            // store page opens instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$app")))
        } catch (anf: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$app")))
        }
        FabricUtil.reportNavigateToPlayStore(app)
    }

    private fun showRateUsDialogIfNeeded() {
        // Stored value: -1 means never ask again, 0 (the default when unset) means no uninstall
        // yet, and anything else is the last time in ms the prompt was armed or shown.
        val rateUs = SharedPrefUtil.get(context!!, KEY_RATE_US, 0L)

        if (rateUs == -1L) {
            // User chose never to rate. Don't show it again.
            return
        }

        if (rateUs == 0L) {
            // This is first time.
            SharedPrefUtil.put(context!!, KEY_RATE_US, System.currentTimeMillis())
            return
        }

        // With a stamp at day 0, an uninstall one day later gives 86,400,000 ms, below
        // 172,800,000, so nothing shows. Three days later, 259,200,000 ms exceeds it and the
        // dialog appears.
        if (System.currentTimeMillis() - rateUs > RATE_US_FREQ) {
            // Rate us dialog interval is expired, show again
            AlertDialog.Builder(activity!!)
                .setTitle(R.string.rate_us_title)
                .setMessage(R.string.rate_us_message)
                .setCancelable(true)
                .setPositiveButton(R.string.rate_us_positive_button) { _, _ ->
                    navigationController?.navigateToStore()
                    FabricUtil.logSimple(EVENT_RATE_US_RATE)
                }
                .setNegativeButton(R.string.rate_us_negative_button) { dialog, _ ->
                    dialog.dismiss()
                    FabricUtil.logSimple(EVENT_RATE_US_LATER)
                }
                .setNeutralButton(R.string.rate_us_neatural_button) { dialog, _ ->
                    dialog.dismiss()
                    SharedPrefUtil.put(context!!, KEY_RATE_US, -1L)
                    FabricUtil.logSimple(EVENT_RATE_US_NEVER)
                }
                .create()
                .show()
            // This runs as soon as show returns, before any button is pressed, so the timestamp is
            // refreshed whatever the choice. A later neutral click overwrites it with -1.
            SharedPrefUtil.put(context!!, KEY_RATE_US, System.currentTimeMillis())
            FabricUtil.logSimple(EVENT_RATE_US_SHOW)
        }
    }

    companion object {
        private const val BUNDLE_TYPE = "app_type"

        private const val KEY_RATE_US = "rate_us"

        // 2 days interval
        private const val RATE_US_FREQ = 2 * 24 * 60 * 60 * 1000

        private const val EVENT_RATE_US_NEVER = "RateUs Never"
        private const val EVENT_RATE_US_SHOW = "RateUs Show"
        private const val EVENT_RATE_US_RATE = "RateUs Rate"
        private const val EVENT_RATE_US_LATER = "RateUs Later"

        /**
         * Stores appType in the arguments, which are kept when the fragment is recreated and are
         * read back in onCreate.
         */
        fun newInstance(appType: Int): AppsFragment {
            return AppsFragment().apply {
                arguments = Bundle().apply {
                    putInt(BUNDLE_TYPE, appType)
                }
            }
        }
    }
}
