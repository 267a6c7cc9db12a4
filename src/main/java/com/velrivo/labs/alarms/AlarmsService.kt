/*
 * Runs each received intent on a worker thread and hands the work to
 * Storage.handleStorageNotification, ignoring the intent's contents.
 */
package com.velrivo.labs.alarms

import android.app.IntentService
import android.content.Intent

import com.velrivo.labs.domain.Storage

class AlarmsService : IntentService(TAG) {

    companion object {
        private const val TAG = "AlarmsService"
    }

    override fun onHandleIntent(intent: Intent?) {
        Storage.handleStorageNotification(this)

    }
}
