/*
 * Hosts a tabbed pager of memory screens. The adapter takes its tab titles from a string array,
 * and the TabLayout is bound to the same ViewPager so tabs and pages stay in step. Each page
 * selection calls showAd from BaseFragment.
 */
package com.velrivo.labs.ui.memory

import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.velrivo.labs.R
import com.velrivo.labs.ui.BaseFragment

class MemoryFragment : BaseFragment() {
    companion object {
        fun newInstance(): MemoryFragment {
            return MemoryFragment()
        }
    }

    override val layoutRes: Int = R.layout.fragment_memory
    override val titleRes: Int = R.string.screen_title_memory

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // childFragmentManager makes the pages children of this fragment, and the length of the
        // string array sets the page count.
        val adapter = MemoryPagerAdapter(childFragmentManager,
                resources.getStringArray(R.array.memory_tabs))
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewpagerMemory)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            // Fires for swipes and for tab taps alike, because the bound tabs change the pager's
            // current item; scroll callbacks are ignored.
            override fun onPageSelected(position: Int) {
                showAd()
            }

        })

        // Builds one tab per page from the adapter's getPageTitle and keeps the tab selection
        // synced with the pager.
        requireView().findViewById<TabLayout>(R.id.tabs)
                .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewpagerMemory))

    }
}
