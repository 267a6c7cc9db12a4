// Stand-in for the live_battery library, which no registry serves: a LiveData of the battery
// state, read from Android's sticky ACTION_BATTERY_CHANGED broadcast while it is observed.
package com.velrivo.live_battery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.lifecycle.LiveData

enum class BatteryStatus { CHARGING, FULL, NOT_CHARGING }

enum class BatteryPlug { AC, USB, WIRELESS, NONE }

data class BatteryInfo(val percentage: Int, val status: BatteryStatus, val plug: BatteryPlug)

class BatteryLiveData(private val context: Context) : LiveData<BatteryInfo>() {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            value = BatteryInfo(
                    percentage = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 /
                            intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100),
                    status = when (intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)) {
                        BatteryManager.BATTERY_STATUS_CHARGING -> BatteryStatus.CHARGING
                        BatteryManager.BATTERY_STATUS_FULL -> BatteryStatus.FULL
                        else -> BatteryStatus.NOT_CHARGING
                    },
                    plug = when (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
                        BatteryManager.BATTERY_PLUGGED_AC -> BatteryPlug.AC
                        BatteryManager.BATTERY_PLUGGED_USB -> BatteryPlug.USB
                        BatteryManager.BATTERY_PLUGGED_WIRELESS -> BatteryPlug.WIRELESS
                        else -> BatteryPlug.NONE
                    })
        }
    }

    override fun onActive() {
        context.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    override fun onInactive() {
        context.unregisterReceiver(receiver)
    }
}
