/*
 * Gives every screen a shared setup. The subclass's layout is set, and a view with id toolbar
 * becomes the action bar. An options menu is inflated when getMenuRes names one, and the Up button
 * acts as back.
 */
package com.velrivo.labs.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.LayoutRes
import androidx.annotation.MenuRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.velrivo.labs.Constants
import com.velrivo.labs.R

abstract class BaseActivity : AppCompatActivity() {

    private lateinit var fireBaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When a subclass returns Constants.NO_RES, setContentView is skipped and no layout is set
        // here.
        if (getLayoutRes() != Constants.NO_RES) {
            setContentView(getLayoutRes())
        }

        fireBaseAnalytics = FirebaseAnalytics.getInstance(this)

        // The lookup returns null when the layout has no toolbar view, and then no action bar is
        // set.
        findViewById<Toolbar>(R.id.toolbar)?.let { setToolbar(it) }

        initNavigation(getNavigationType())
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (getMenuRes() != Constants.NO_RES) {
            menuInflater.inflate(getMenuRes(), menu)
            return true
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        // Home is handled first, but the item still goes to super, so the return value comes from
        // the framework.
        return super.onOptionsItemSelected(item)
    }

    @LayoutRes
    abstract fun getLayoutRes(): Int

    @MenuRes
    protected open fun getMenuRes(): Int {
        return Constants.NO_RES
    }

    protected open fun getNavigationType(): NavigationController.NavigationType {
        return NavigationController.NavigationType.BACK
    }

    fun initNavigation(navigationType: NavigationController.NavigationType) {

    }

    fun setScreenTitle(title: String?) {
        // A null title falls back to the app name.
        supportActionBar?.title = if (title == null) getString(R.string.app_name) else title
    }

    fun setToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
    }
}
