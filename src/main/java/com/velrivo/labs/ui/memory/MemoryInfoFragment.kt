/*
 * Shows device RAM usage once, when the view is created. It queries ActivityManager for available
 * and total memory and converts both to gigabytes. It then writes the used and total figures and
 * fills a percentage bar. It has no title and opts out of ads through canShowAd.
 */
package com.velrivo.labs.ui.memory

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.velrivo.labs.Constants
import com.velrivo.labs.R
import com.velrivo.labs.ui.BaseFragment

class MemoryInfoFragment : BaseFragment() {

    companion object {
        fun newInstance(): MemoryInfoFragment {
            return MemoryInfoFragment()
        }
    }

    override val layoutRes: Int = R.layout.fragment_memory_info

    override val titleRes: Int = Constants.NO_RES

    override val canShowAd: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initMemoryInfo()
    }

    private fun initMemoryInfo() {
        val mi = ActivityManager.MemoryInfo()
        val activityManager = activity?.getSystemService(
                Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(mi)
        // The Long division by 0x100000 first truncates the byte count to whole mebibytes, and the
        // division by 1024 then gives gigabytes as a Float; for example, 1610612736 bytes gives
        // 1536 and then 1.50.
        val freeMemory = (mi.availMem / 0x100000L).toFloat() / 1024
        val totalMemory = (mi.totalMem / 0x100000L).toFloat() / 1024
        val usedMemory = totalMemory - freeMemory
        requireView().findViewById<TextView>(R.id.usedMemoryInfo).text = "%.2f".format(
                usedMemory) + "GB"
        requireView().findViewById<TextView>(R.id.totalMemoryInfo).text = "of " + "%.2f".format(
                totalMemory) + "GB"
        // Used share in percent, truncated; with 4.00 total and 1.50 free, used is 2.50, and 2.5 *
        // 100 / 4 = 62.5 gives 62.
        requireView().findViewById<ProgressBar>(R.id.memory).progress = ((usedMemory * 100) / totalMemory).toInt()
    }
}
