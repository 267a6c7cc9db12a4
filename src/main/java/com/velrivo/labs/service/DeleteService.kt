/*
 * Deletes a directory on a background worker while a foreground notification is shown, then
 * broadcasts StorageFragment.ACTION_DELETE_FINISH with the path. Callers build the start Intent
 * with newIntent. onCreate posts the notification before any intent is handled, and onHandleIntent
 * reads the path from BUNDLE_DIRECTORY_PATH and passes it to startDeleteOperation. IOException and
 * IllegalArgumentException from the deletion are caught, shown as a toast and followed by an extra
 * finish broadcast, and onDestroy removes the notification.
 */
package com.velrivo.labs.service

import android.app.IntentService
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.velrivo.labs.R
import com.velrivo.labs.extensions.asDirectory
import com.velrivo.labs.fcm.NotificationBuilder
import com.velrivo.labs.ui.MainActivity
import com.velrivo.labs.ui.storage.StorageFragment
import com.velrivo.labs.util.StorageUtil
import java.io.IOException

class DeleteService : IntentService(DELETE_CHANNEL) {

    companion object {

        /**
         * Used both as the IntentService worker name and as the notification channel name set in
         * onCreate.
         */
        private const val DELETE_CHANNEL = "com.velrivo.labs.util.DElETE_CHANNEL"
        private const val DELETE_NOTIFICATION = 45881

        /**
         * The start intent and the finish broadcast share this key, so receivers read the path
         * back under the same name.
         */
        const val BUNDLE_DIRECTORY_PATH = "directory_path"

        fun newIntent(context: Context, directory: String): Intent {
            val intent = Intent(context, DeleteService::class.java)
            intent.putExtra(BUNDLE_DIRECTORY_PATH, directory)
            return intent
        }
    }

    override fun onCreate() {
        super.onCreate()
        val intent = PendingIntent.getActivity(this, -1, Intent(this, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationBuilder(this)
                .setTitle(getString(R.string.notification_title_delete_files))
                .setContent(getString(R.string.notification_message_delete_files))
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setIntent(intent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setChannelName(DELETE_CHANNEL)
                .setChannelDescription(getString(R.string.delete_notification_channel_description))
                .build()
        // Runs once per service instance, before any queued intent is handled, so the notification
        // stays up for the whole deletion.
        startForeground(DELETE_NOTIFICATION, notification)
    }

    override fun onHandleIntent(intent: Intent?) {
        startDeleteOperation(intent?.getStringExtra(BUNDLE_DIRECTORY_PATH))
    }

    private fun startDeleteOperation(directoryPath: String?) {
        try {
            // A null path, or one asDirectory resolves to null, skips the deletion, but the
            // finish broadcast below is still sent.
            directoryPath?.asDirectory?.let({ StorageUtil.deleteDirectory(it) })
        } catch (e: IOException) {
            onServiceError(e)
        } catch (e: IllegalArgumentException) {
            onServiceError(e)
        }

        Intent(StorageFragment.ACTION_DELETE_FINISH).also { finishIntent ->
            finishIntent.putExtra(BUNDLE_DIRECTORY_PATH, directoryPath)
            sendBroadcast(finishIntent)
        }
    }

    /**
     * Called from either catch block, so on an error receivers get this path-less finish broadcast
     * as well as the one startDeleteOperation sends afterwards.
     */
    private fun onServiceError(ex: Exception) {
        Toast.makeText(this, ex.message, Toast.LENGTH_SHORT).show()
        Intent(StorageFragment.ACTION_DELETE_FINISH).also { sendBroadcast(it) }
        stopForeground(true)
    }

    override fun onDestroy() {
        stopForeground(true)
        super.onDestroy()
    }

}
