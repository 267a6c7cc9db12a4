/*
 * Answers questions about the active network by asking ConnectivityManager for its NetworkInfo on
 * every call, with no caching. Each check treats a null NetworkInfo as not connected. The Wi-Fi
 * and mobile checks add a test on NetworkInfo.type, and isConnectedFast passes type and subtype on
 * to isConnectionFast.
 */
package com.velrivo.labs.ui.connection

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

object Connectivity {

    /**
     * Returns null when the system reports no active network, which every caller below handles as
     * disconnected.
     */
    fun getNetworkInfo(context: Context): NetworkInfo? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo
    }

    fun isConnected(context: Context): Boolean {
        val info = getNetworkInfo(context)
        return info != null && info.isConnected
    }

    fun isConnectedWifi(context: Context): Boolean {
        val info = getNetworkInfo(context)
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    fun isConnectedMobile(context: Context): Boolean {
        val info = getNetworkInfo(context)
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_MOBILE
    }

    fun isConnectedFast(context: Context): Boolean {
        val info = getNetworkInfo(context)
        // The connected test short-circuits before isConnectionFast, so a disconnected network is
        // never reported as fast, even on Wi-Fi.
        return info != null && info.isConnected && isConnectionFast(info.type, info.subtype)
    }

    /**
     * Wi-Fi counts as fast whatever its subtype. Mobile depends on the subtype: for example, EDGE
     * gives false and LTE gives true, and any subtype not listed counts as slow. Every other
     * connection type returns false.
     */
    fun isConnectionFast(type: Int, subtype: Int): Boolean {
        if (type == ConnectivityManager.TYPE_WIFI) {
            return true
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            when (subtype) {
                TelephonyManager.NETWORK_TYPE_1xRTT -> return false
                TelephonyManager.NETWORK_TYPE_CDMA -> return false
                TelephonyManager.NETWORK_TYPE_EDGE -> return false
                TelephonyManager.NETWORK_TYPE_EVDO_0 -> return true
                TelephonyManager.NETWORK_TYPE_EVDO_A -> return true
                TelephonyManager.NETWORK_TYPE_EVDO_B -> return true
                TelephonyManager.NETWORK_TYPE_GPRS -> return false
                TelephonyManager.NETWORK_TYPE_HSDPA -> return true
                TelephonyManager.NETWORK_TYPE_HSPA -> return true
                TelephonyManager.NETWORK_TYPE_HSUPA -> return true
                TelephonyManager.NETWORK_TYPE_EHRPD -> return true
                TelephonyManager.NETWORK_TYPE_UMTS -> return true
                TelephonyManager.NETWORK_TYPE_HSPAP -> return true
                // Unknown
                TelephonyManager.NETWORK_TYPE_UNKNOWN -> return false
                TelephonyManager.NETWORK_TYPE_LTE -> return true
                else -> return false
            }
        } else {
            return false
        }
    }
}
