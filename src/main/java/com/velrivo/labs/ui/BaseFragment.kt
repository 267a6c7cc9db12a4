/*
 * Base for fragments that set up the host activity's toolbar, menu and title, and that try to show
 * an interstitial ad each time the activity is created. Subclasses supply layoutRes and may
 * override titleRes, menuRes and canShowAd. onCreate turns on the options menu only when menuRes
 * is set, and onViewCreated hands any toolbar in the fragment's view to a BaseActivity host.
 * onActivityCreated then clears the toolbar menu, sets the title and starts loading the ad, which
 * is shown from the load callback.
 */
package com.velrivo.labs.ui

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.velrivo.labs.Constants
import com.velrivo.labs.util.FabricUtil
import com.velrivo.labs.util.SharedPrefUtil
import com.velrivo.labs.R

abstract class BaseFragment : Fragment() {

    protected open val titleRes: Int
        @StringRes
        get() = R.string.app_name

    protected open val menuRes: Int
        @MenuRes
        get() = Constants.NO_RES

    @get:LayoutRes
    protected abstract val layoutRes: Int

    protected var navigationController: NavigationController? = null
    private lateinit var appsAd: InterstitialAd

    open val canShowAd: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs an attached activity, which a fragment has by onCreate; the controller is released
        // again in onDestroy.
        navigationController = NavigationController(activity!!)

        setHasOptionsMenu(menuRes != Constants.NO_RES)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        if (menuRes != Constants.NO_RES && inflater != null) {
            inflater.inflate(menuRes, menu)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutRes, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
            if (activity is BaseActivity) {
                (activity as BaseActivity).setToolbar(toolbar)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Clears any items still on the host toolbar before this fragment's title is set and its
        // menu is inflated.
        clearMenu()
        // titleRes defaults to the app name, so the title is set unless a subclass returns
        // Constants.NO_RES.
        if (titleRes != Constants.NO_RES) {
            setActivityTitle(getString(titleRes))
        }

        showAd()
    }

    override fun onDestroy() {
        navigationController = null
        super.onDestroy()
    }

    protected fun setActivityTitle(title: String) {
        if (activity is BaseActivity) {
            (activity as BaseActivity).setScreenTitle(title)
        }
    }

    fun getApplication(): Application? {
        return activity?.application
    }

    fun getApplicationContext(): Context? {
        return getApplication()?.applicationContext
    }

    /**
     * Each call creates a new InterstitialAd, replacing appsAd, and the listener tries to show it
     * once it has loaded.
     */
    protected fun showAd() {
        if (canShowAd) {
            appsAd = InterstitialAd(activity!!)
            appsAd.adUnitId = "YOUR_AD_UNIT_ID"
            appsAd.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    showAdIfNeeded()
                }

                override fun onAdFailedToLoad(i: Int) {
                    FabricUtil.reportGenericEvent("AD LOAD FAILED")
                }
            }
            appsAd.loadAd(AdRequest.Builder().build())
        }
    }

    private fun showAdIfNeeded() {
        // The screen may be gone by the time the ad has loaded.
        val activity = activity ?: return
        // The first successful load in an install shows nothing and only sets show_ad to true;
        // every later load shows the ad if it is ready.
        if (SharedPrefUtil.get(activity, "show_ad", false)) {
            if (appsAd.isLoaded) {
                appsAd.show()
            }
        } else {
            SharedPrefUtil.put(activity, "show_ad", true)
        }
    }

    private fun clearMenu() {
        // Each step returns quietly when the host is not a BaseActivity, has no toolbar, or the
        // toolbar has no menu.
        val baseActivity = activity as? BaseActivity ?: return
        val toolbar = baseActivity.findViewById<Toolbar>(R.id.toolbar) ?: return
        val menu = toolbar.menu ?: return
        menu.clear()
    }
}
