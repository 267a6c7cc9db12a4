/*
 * Compares the device's API level with Android releases; each check uses >=, so it stays true on
 * every later release.
 */
package com.velrivo.labs.util

import android.os.Build

class OsUtil {

    companion object {

        fun hasMarshmellow(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        }

        /**
         * Like the has checks, this is also true on releases after KitKat.
         */
        fun isKitKat(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        }

        fun hasOreo(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        }

        fun hasLollipop(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        }

        fun hasLollipopMr1(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
        }

    }

}
