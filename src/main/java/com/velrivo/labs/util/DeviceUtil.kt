package com.velrivo.labs.util

import android.os.Build
import java.io.File

object DeviceUtil {

    val osName: String
        get() = "Android ${Build.VERSION.RELEASE}"

    /**
     * A build signed with test keys, or an su binary in one of the usual places, counts as rooted.
     */
    fun isDeviceRooted(): Boolean =
            Build.TAGS?.contains("test-keys") == true
                    || arrayOf("/system/bin/su", "/system/xbin/su", "/sbin/su").any { File(it).exists() }
}
