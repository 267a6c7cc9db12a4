/*
 * Wraps a FragmentActivity to switch fragments in a container, finish the activity and open the
 * app's own store listing. Each navigate call replaces the container's current fragment and
 * commits without adding to the back stack, so back presses never return to an earlier fragment.
 */
package com.velrivo.labs.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.velrivo.labs.R

class NavigationController(private val activity: FragmentActivity) {
    enum class NavigationType {
        ROOT, BACK, EMPTY
    }

    fun navigate(fragment: Fragment, @IdRes container: Int = R.id.framelayout_main
                 ) {

        val fragmentManager = activity.supportFragmentManager
        val ft = fragmentManager.beginTransaction()

        ft.replace(container, fragment)
        // commit() throws IllegalStateException when called after the activity has saved its
        // state.
        ft.commit()
    }

    fun close() {
        activity.finish()
    }

    fun navigateToStore() {
        val appPackageName = activity.packageName

        try {
            // The market scheme opens the store app; if no app handles it, the web listing is
            // opened instead.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)))
        }
    }

    /**
     * This is a member extension, so it can only be called where a NavigationController is in
     * scope. The lambda must return the transaction so that commit runs on it.
     */
    fun FragmentManager.commitTransaction(func: FragmentTransaction.() -> FragmentTransaction) {
        beginTransaction().func().commit()
    }
}
