/*
 * Shows two app lists as pager tabs once the host activity exists. Tab titles come from a string
 * array, and each page is an apps list fragment made for its position. The tab strip is bound to
 * the pager, so tapping a tab and swiping pages stay in step.
 */
package com.velrivo.labs.ui.apps

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.velrivo.labs.R
import com.velrivo.labs.ui.BaseFragment

/**
 * Holds the installed and system apps lists as two tabs.
 */
class AppsMainFragment : BaseFragment() {
    companion object {
        fun newInstance(): AppsMainFragment {
            return AppsMainFragment()
        }
    }

    override val layoutRes: Int = R.layout.fragment_apps_main
    override val titleRes: Int = R.string.screen_title_apps

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val titles = resources.getStringArray(R.array.apps_tabs)
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewpagerApps)
        // The child fragment manager is used because the pages are nested in this fragment. The
        // page count follows the title array.
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int = titles.size

            // The position is the app type: 0 lists installed apps, 1 system apps.
            override fun getItem(position: Int): Fragment = AppsFragment.newInstance(position)

            override fun getPageTitle(position: Int): CharSequence? = titles[position]
        }

        // Called after the adapter is set, because the tabs take their titles from the adapter's
        // page titles.
        requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(viewPager)
    }
}
