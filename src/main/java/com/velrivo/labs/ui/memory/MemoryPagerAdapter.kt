/*
 * Maps ViewPager positions to memory page fragments and takes the page count and titles from the
 * array it is given.
 */
package com.velrivo.labs.ui.memory

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.velrivo.labs.ui.apps.RecentlyUsedAppsFragment

class MemoryPagerAdapter(fm: FragmentManager, private val titles: Array<String>) :
        FragmentPagerAdapter(fm) {

    companion object {
        private const val POS_INFO = 0
        const val POS_APPS = 1
    }

    override fun getCount(): Int = titles.size

    /**
     * Position 0 gives the info page and 1 the recently used apps list; any other index falls back
     * to the info page, so a titles array longer than two repeats it.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        POS_INFO -> MemoryInfoFragment.newInstance()
        POS_APPS -> RecentlyUsedAppsFragment.newInstance()
        else -> MemoryInfoFragment.newInstance()
    }

    override fun getPageTitle(position: Int): CharSequence? = titles[position]
}
