/*
 * Shows live battery state and lets the user turn two battery notifications on or off. A
 * BatteryLiveData observer fills the percentage text and progress bar. Through getPowerInfo, it
 * also retitles the power-info menu item that onPrepareOptionsMenu caches in powerInfoItem. Two
 * switches read their starting state from Battery and write each later change back to Battery and
 * to FabricUtil.
 */
package com.velrivo.labs.ui.battery

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import com.velrivo.labs.R
import com.velrivo.labs.domain.Battery
import com.velrivo.labs.ui.BaseFragment
import com.velrivo.labs.util.FabricUtil
import com.velrivo.live_battery.BatteryInfo
import com.velrivo.live_battery.BatteryLiveData
import com.velrivo.live_battery.BatteryPlug
import com.velrivo.live_battery.BatteryStatus

class BatteryFragment: BaseFragment() {

    /**
     * Set by onPrepareOptionsMenu and null until the menu has been prepared; while it is null, the
     * observer's title update is skipped.
     */
    private var powerInfoItem: MenuItem? = null

    companion object {
        fun newInstance(): BatteryFragment {
            return BatteryFragment()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        powerInfoItem = menu?.findItem(R.id.action_power_info)
    }

    override val layoutRes: Int get() {
        return R.layout.fragment_battery
    }

    override val titleRes: Int get() {
        return R.string.screen_title_battery
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fragment is the lifecycle owner, so battery updates only reach these views while the
        // fragment is active.
        BatteryLiveData(activity!!).observe(this, Observer {
            it?.let { info ->
                requireView().findViewById<TextView>(R.id.leftBatteryInfo).text = info.percentage.toString()
                requireView().findViewById<TextView>(R.id.totalBatteryInfo).text = "/ 100"

                requireView().findViewById<ProgressBar>(R.id.power).progress = info.percentage.toInt()
            }

            // This runs even when the emitted info is null: the title becomes an empty string
            // while the text views and progress bar keep their last values.
            powerInfoItem?.title = getPowerInfo(it)
        })

        var switchBattery = requireView().findViewById<SwitchCompat>(R.id.switchBattery)
        // The checked state is set before the listener is attached, so restoring it does not write
        // back to Battery or report anything to FabricUtil.
        switchBattery.isChecked = Battery.isLowLevelBatteryNotificationAvailable(activity!!)
        switchBattery.setOnCheckedChangeListener { _, isChecked ->
            Battery.updateLowLevelBatteryNotification(activity!!, isChecked)
            FabricUtil.reportBatteryAlarm(isChecked)
        }

        var switchBatteryFullCharged = requireView().findViewById<SwitchCompat>(R.id.switchBatteryFullCharged)
        switchBatteryFullCharged.isChecked = Battery.isFullyChargedNotificationAvailable(activity!!)
        switchBatteryFullCharged.setOnCheckedChangeListener { _, isChecked ->
            Battery.updateFullyChargedNotification(activity!!, isChecked)
            FabricUtil.reportFullyChargedAlarm(isChecked)
        }
    }

    /**
     * Maps status and plug to a label. For example, CHARGING with USB gives
     * label_charging_via_usb, and CHARGING with any unlisted plug gives label_charging. Null info,
     * or any status other than CHARGING, FULL or NOT_CHARGING, gives an empty string.
     */
    private fun getPowerInfo(batteryInfo: BatteryInfo?): String {
        if (batteryInfo == null) {
            return ""
        }

        return when (batteryInfo.status) {
            BatteryStatus.CHARGING -> {
                when (batteryInfo.plug) {
                    BatteryPlug.AC -> getString(R.string.label_charging_via_ac)
                    BatteryPlug.USB -> getString(R.string.label_charging_via_usb)
                    BatteryPlug.WIRELESS -> getString(R.string.label_charging_via_wireless)
                    else -> getString(R.string.label_charging)
                }
            }
            BatteryStatus.FULL -> getString(R.string.label_full)
            BatteryStatus.NOT_CHARGING -> getString(R.string.label_not_charging)
            else -> ""
        }
    }

    override val menuRes: Int get() {
        return R.menu.menu_battery
    }
}
