/*
 * Flag tests on ApplicationInfo; each property masks flags with one bit and checks for nonzero.
 */
package com.velrivo.labs.extensions

import android.content.pm.ApplicationInfo

val ApplicationInfo.isStopped: Boolean get() =
        flags and ApplicationInfo.FLAG_STOPPED != 0

val ApplicationInfo.isSystemApp: Boolean get() =
        (flags and ApplicationInfo.FLAG_SYSTEM) != 0
