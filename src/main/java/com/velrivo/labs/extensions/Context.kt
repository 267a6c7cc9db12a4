/*
 * Reports whether a service whose class name matches is among those ActivityManager lists as
 * running, returning on the first match.
 */
package com.velrivo.labs.extensions

import android.app.ActivityManager
import android.content.Context

fun Context.isServiceRunning(serviceName: String): Boolean {

  val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

  val runninServices = activityManager.getRunningServices(Integer.MAX_VALUE)

  runninServices.forEach {
    if (serviceName == it.service.className) {
      return true
    }
  }

  return false
}
