/*
 * Ties the settings screen's one switch to the real-time analyze setting. The switch first shows
 * the saved value. After that, each toggle saves the new value, starts or stops the lab service to
 * match, and reports the choice, whether it is on or off.
 */
package com.velrivo.labs.ui.settings

import android.os.Bundle

import androidx.appcompat.widget.SwitchCompat

import com.velrivo.labs.R
import com.velrivo.labs.domain.Services
import com.velrivo.labs.service.LabService
import com.velrivo.labs.ui.BaseFragment
import com.velrivo.labs.util.FabricUtil

class SettingsFragment : BaseFragment() {

    companion object {
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    override val layoutRes: Int = R.layout.fragment_settings

    override val titleRes: Int = R.string.screen_title_settings

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val switchRealTimeAnalyze = requireView().findViewById<SwitchCompat>(R.id.switchRealTimeAnalyze)
        // The saved state is set before the listener is attached, so restoring it does not start
        // or stop the service.
        switchRealTimeAnalyze.isChecked = Services.isRealTimeAnalyzeActive(activity!!)
        switchRealTimeAnalyze.setOnCheckedChangeListener { _, isChecked ->
            Services.setRealTimeAnalyze(activity!!, isChecked)
            // Saving comes first, so by the time the service is started or stopped the stored
            // value already matches.
            if (isChecked) {
                activity!!.startService(LabService.newIntent(activity!!))
            } else {
                activity!!.stopService(LabService.newIntent(activity!!))
            }
            // Reported after either branch, so switching off is reported as well as switching on.
            FabricUtil.reportRealTimeAnalyze(isChecked)
        }
    }
}
