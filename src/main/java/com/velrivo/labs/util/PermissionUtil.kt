package com.velrivo.labs.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat

class PermissionUtil {

    /**
     * This extension is declared as a member, so it is callable only with a PermissionUtil in
     * scope. An empty array gives true.
     */
    fun Array<String>.isPermissionsGranted(context: Context): Boolean {
        forEach {
            if (ActivityCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }

        return true
    }

    companion object {

        /**
         * Check if all permissions are granted
         * @param grantResult the results from onRequestPermissionsResult
         * @return returns true if all permissions have been granted.
         */
        fun checkIfPermissionsGranted(grantResult: IntArray): Boolean {
            // An empty result array also gives true.
            return grantResult.all {
                it == PackageManager.PERMISSION_GRANTED
            }
        }
    }
}
