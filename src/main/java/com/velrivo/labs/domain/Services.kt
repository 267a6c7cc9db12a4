/*
 * Keeps the real-time analysis switch in shared preferences, on until setRealTimeAnalyze stores
 * false, along with a channel name. Both notification checks here return true regardless of state.
 */
package com.velrivo.labs.domain

import android.content.Context

import com.velrivo.labs.util.SharedPrefUtil

object Services {

    private const val REAL_TIME_ANALYZE = "real_time_analyze"

    const val CHANNEL_NAME = "Real Time Analyze"

    fun isRealTimeAnalyzeActive(context: Context) = SharedPrefUtil.get(context, REAL_TIME_ANALYZE, true)

    fun isLowLevelBatteryNotificationAvailable() = true

    fun isStorageNotificationAvailable() = true

    fun setRealTimeAnalyze(context: Context, isAvailable: Boolean) {
        SharedPrefUtil.put(context, REAL_TIME_ANALYZE, isAvailable)
    }

}
