/*
 * Holds a one-way flag for the copy-device-info hint: reads default to true, and the setter only
 * stores false, so nothing here turns the hint back on.
 */
package com.velrivo.labs.util

import android.content.Context

object AlertManager {

    private const val KEY_SHOW_COPY_DEVICE_INFO_ALERT = "show_copy_device_info_alert"

    /**
     * True until the user dismisses the hint once.
     */
    fun getShouldShowCopyDeviceInfoAlert(context: Context): Boolean =
            SharedPrefUtil.get(context, KEY_SHOW_COPY_DEVICE_INFO_ALERT, true)

    fun setShouldShowCopyDeviceInfoAlert(context: Context) {
        SharedPrefUtil.put(context, KEY_SHOW_COPY_DEVICE_INFO_ALERT, false)
    }
}
