/*
 * Shows how much device storage is used and offers to clean three folders: WhatsApp media,
 * Telegram X files and Downloads. Once the activity exists, it fills the usage bar and sets up the
 * low-storage alarm switch, then gets storage permission before building the folder rows. Each row
 * is filled by a coroutine on the main thread under the fragment's job, which waits for a
 * background file count and then a background size. Confirming the dialog starts DeleteService
 * with that folder's path. The receiver hears the finish broadcast, matches the path back to its
 * row, stops the service, shows a toast and recomputes the row.
 */
package com.velrivo.labs.ui.storage

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat

import com.velrivo.labs.R
import com.velrivo.labs.domain.Services
import com.velrivo.labs.extensions.asDirectory
import com.velrivo.labs.extensions.initVisiblity
import com.velrivo.labs.extensions.isNotNull
import com.velrivo.labs.service.DeleteService
import com.velrivo.labs.ui.BaseFragment
import com.velrivo.labs.ui.MainActivity
import com.velrivo.labs.util.AlertUtil
import com.velrivo.labs.util.FabricUtil
import com.velrivo.labs.util.OsUtil
import com.velrivo.labs.util.PermissionUtil
import com.velrivo.labs.util.SharedPrefUtil
import com.velrivo.labs.util.StorageUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class StorageFragment : BaseFragment() {

  /**
   * Registered in onStart and unregistered in onStop, so finish broadcasts only reach it while the
   * fragment is started.
   */
  private val deleteBroadcastReceiver = DeleteBroadcastReceiver()

  // The suggestion rows are filled under this job, which stops with the fragment.
  private val job = Job()

  companion object {
    fun newInstance(): StorageFragment {
      return StorageFragment()
    }

    // Passed to requestPermissions and matched again in onRequestPermissionsResult to decide
    // whether to build the rows.
    private const val REQUEST_READ_WRITE_PERMISSIONS_FOR_SUGGESSTIONS = 1
    // The receiver accepts only intents with this action, then reads the DeleteService path extra
    // to pick the row to refresh.
    const val ACTION_DELETE_FINISH = "com.velrivo.labs.ui.storage.DELETE_FINISH_ACTION"

    // Shared-preferences key for the alarm switch; a missing value reads as false.
    const val KEY_ALARM = "low_storage_alarm"
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // Internal and external figures are added, so the bar and labels describe both volumes
    // together.
    val total = StorageUtil.internalTotalMemory + StorageUtil.externalTotalMemory
    val usedSpace = total - (StorageUtil.internalFreeMemory + StorageUtil.externalFreeMemory)

    // Integer percentage that truncates: a total of 64 GB with 48 GB used gives 75.
    requireView().findViewById<ProgressBar>(R.id.storage).progress = ((usedSpace * 100) / total).toInt()
    requireView().findViewById<TextView>(R.id.usedStorageInfo).text = StorageUtil.humanReadableByteCount(usedSpace, true)
    // The used figure sits in its own label, so this one carries the "of" prefix, e.g. "48 GB"
    // next to "of 64 GB".
    requireView().findViewById<TextView>(R.id.totalStorageInfo).text = "of ${StorageUtil.humanReadableByteCount(total, true)}"

    // Runs before the permission check, so the alarm switch works even when storage permission is
    // refused.
    initStorageNotification()

    checkPermissionsAndInitSuggestions()
  }

  override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<out String>,
      grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // On denial nothing is built, and the rows keep whatever the layout gives them.
    val isPermissionGranted = PermissionUtil.checkIfPermissionsGranted(grantResults)
    when (requestCode) {
      REQUEST_READ_WRITE_PERMISSIONS_FOR_SUGGESSTIONS -> {
        if (isPermissionGranted) {
          initSuggestions()
        }
      }
    }
  }

  override fun onStart() {
    super.onStart()
    // With no attached activity nothing is registered.
    activity?.registerReceiver(deleteBroadcastReceiver,
        IntentFilter(ACTION_DELETE_FINISH))
  }

  override fun onStop() {
    activity?.unregisterReceiver(deleteBroadcastReceiver)
    super.onStop()
  }

  override fun onDestroy() {
    // Cancels only the launch coroutines started with this job. The async scans run in GlobalScope
    // outside the job and keep running, but their results are no longer used.
    job.cancel()
    super.onDestroy()
  }

  override val layoutRes: Int get() {
    return R.layout.fragment_storage
  }

  override val titleRes: Int get() {
    return R.string.screen_title_storage
  }

  private fun initStorageNotification() {
    // Returning early here means the visibility call below only ever receives true.
    if (
      !Services.isStorageNotificationAvailable()
    ) return

    requireView().findViewById<View>(R.id.storageNotificationContainer).initVisiblity(Services.isStorageNotificationAvailable())

    requireView().findViewById<SwitchCompat>(R.id.switchStorage).apply {
      // The saved state is set before the listener is attached, so restoring it neither writes
      // back nor reports an alarm change.
      isChecked = SharedPrefUtil.get(context, KEY_ALARM, false)
      setOnCheckedChangeListener { _, isChecked ->
        SharedPrefUtil.put(context, KEY_ALARM, isChecked)
        FabricUtil.reportStorageAlarm(isChecked)
      }
    }
  }

  private fun checkPermissionsAndInitSuggestions() {
    // Below Marshmallow there are no runtime permissions, so the rows are built at once. Write is
    // checked before read, and either one missing requests the whole MainActivity permission set.
    if (OsUtil.hasMarshmellow()) {
      if (ActivityCompat.checkSelfPermission(
              activity!!,
              Manifest.permission.WRITE_EXTERNAL_STORAGE
          ) != PackageManager.PERMISSION_GRANTED
      ) {
        requestPermissions(MainActivity.permissions, REQUEST_READ_WRITE_PERMISSIONS_FOR_SUGGESSTIONS)
        return
      }

      if (ActivityCompat.checkSelfPermission(
              activity!!,
              Manifest.permission.READ_EXTERNAL_STORAGE
          ) != PackageManager.PERMISSION_GRANTED
      ) {
        requestPermissions(MainActivity.permissions, REQUEST_READ_WRITE_PERMISSIONS_FOR_SUGGESSTIONS)
        return
      }
    }

    initSuggestions()
  }

  /**
   * Each call launches its own coroutine and returns at once, so the three rows are computed at
   * the same time.
   */
  private fun initSuggestions() {
    initDownloadsSuggestion()
    initWhatsAppMedia()
    initTelegramXSuggestion()
  }

  /**
   * The row first shows the calculating label. If the path does not resolve to a directory, the
   * container is hidden and nothing else happens.
   */
  private fun initWhatsAppMedia() = GlobalScope.launch(Dispatchers.Main + job) {
    requireView().findViewById<TextView>(R.id.whatsaAppDetails).text = getString(R.string.label_file_calculating)

    val whatsAppDir = StorageUtil.WHATSAPP_MEDIA_LOCATION.asDirectory
    requireView().findViewById<View>(R.id.whatsappMediaContainer).initVisiblity(whatsAppDir.isNotNull)

    whatsAppDir?.let {
      // The size task is created only after the count has finished, so the two directory scans run
      // one after the other.
      val fileCount = getWhatsAppFileCount().await()
      val fileSize = getWhatsAppFileSize().await()
      // The format gets size first and count second, e.g. "120 MB" and 340.
      requireView().findViewById<TextView>(R.id.whatsaAppDetails).text = getString(R.string.label_file_suggestion, fileSize, fileCount)

      // The listener is replaced on each recompute and captures this pass's size and count for the
      // delete report.
      requireView().findViewById<Button>(R.id.cleanWhatsapp).setOnClickListener {
        AlertUtil.createNewAlertDialog(
            activity!!,
            "",
            message = getString(R.string.dialog_message_clean_files, "WhatsApp"),
            isCancelEnable = true,
            positiveButtonText = getString(R.string.button_ok),
            negativeButtonText = getString(R.string.button_cancel),
            onPositiveButtonClickListener = {
              if (OsUtil.hasOreo()) {
                // From Oreo on, a background start must go through startForegroundService, and the
                // platform then expects the service to call startForeground soon after.
                activity?.startForegroundService(DeleteService.newIntent(activity!!, StorageUtil.WHATSAPP_MEDIA_LOCATION))
              } else {
                activity?.startService(DeleteService.newIntent(activity!!, StorageUtil.WHATSAPP_MEDIA_LOCATION))
              }
              FabricUtil.reportDeleteFiles("WhatsApp", fileSize, fileCount)
            },
            onNegativeButtonClickListener = {}
        ).show()
      }
    }
  }

  /**
   * Same steps as the WhatsApp row, with the Telegram X location, views and labels.
   */
  private fun initTelegramXSuggestion() = GlobalScope.launch(Dispatchers.Main + job)  {
    requireView().findViewById<TextView>(R.id.telegramXAppDetails).text = getString(R.string.label_file_calculating)

    val telegramXDir = StorageUtil.TELEGRAMX_FILE_LOCATION.asDirectory

    requireView().findViewById<View>(R.id.telegramXContainer).initVisiblity(telegramXDir.isNotNull)

    telegramXDir?.let {
      val fileCount = getTelegramXFileCount().await()
      val fileSize = getTelegramXFileSize().await()
      requireView().findViewById<TextView>(R.id.telegramXAppDetails).text = getString(R.string.label_file_suggestion, fileSize, fileCount)

      requireView().findViewById<Button>(R.id.cleanTelegramX).setOnClickListener {
        AlertUtil.createNewAlertDialog(
            activity!!,
            "",
            message = getString(R.string.dialog_message_clean_files, "TelegramX"),
            isCancelEnable = true,
            positiveButtonText = getString(R.string.button_ok),
            negativeButtonText = getString(R.string.button_cancel),
            onPositiveButtonClickListener = {
              if (OsUtil.hasOreo()) {
                activity?.startForegroundService(
                    DeleteService.newIntent(
                        activity!!,
                        StorageUtil.TELEGRAMX_FILE_LOCATION
                    )
                )
              } else {
                activity?.startService(
                    DeleteService.newIntent(
                        activity!!,
                        StorageUtil.TELEGRAMX_FILE_LOCATION
                    )
                )
              }
              FabricUtil.reportDeleteFiles("TelegramX", fileSize, fileCount)
            },
            onNegativeButtonClickListener = {}
        ).show()
      }
    }
  }

  inner class DeleteBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(
      context: Context?,
      intent: Intent?
    ) {
      // Null intents and other actions are ignored.
      if (
        intent != null && intent.action == ACTION_DELETE_FINISH
      ) {
        val directoryPath = intent.getStringExtra(DeleteService.BUNDLE_DIRECTORY_PATH)

        // The extra is compared by string equality with the same constants passed to
        // DeleteService.newIntent. A null or unknown path matches no branch.
        when (directoryPath) {
          StorageUtil.WHATSAPP_MEDIA_LOCATION -> whatsAppFilesCleaned()
          StorageUtil.TELEGRAMX_FILE_LOCATION -> telegramXFilesCleaned()
          Environment.DIRECTORY_DOWNLOADS -> downloadsCleaned()
        }
      }
    }
  }

  /**
   * GlobalScope.async without a dispatcher runs on Dispatchers.Default, keeping the directory walk
   * off the main thread. The directory is resolved again here, and 0 is returned if it is missing.
   */
  private fun getWhatsAppFileCount() = GlobalScope.async {
    val whatsAppDir = StorageUtil.WHATSAPP_MEDIA_LOCATION.asDirectory
    when {
      whatsAppDir != null -> StorageUtil.getFilesCount(whatsAppDir)
      else -> 0
    }
  }

  /**
   * Returns the literal "Unknown" when the directory is missing; otherwise the folder size in
   * readable form.
   */
  private fun getWhatsAppFileSize() = GlobalScope.async {
    val whatsAppDir = StorageUtil.WHATSAPP_MEDIA_LOCATION.asDirectory
    when {
      whatsAppDir != null -> StorageUtil.humanReadableByteCount(
          StorageUtil.getFolderSize(
              whatsAppDir
          ), true
      )
      else -> "Unknown"
    }
  }

  /**
   * Builds an intent for the same path as the one that started the service, so stopService targets
   * DeleteService.
   */
  private fun whatsAppFilesCleaned() {
    activity?.let {
      it.stopService(DeleteService.newIntent(activity!!, StorageUtil.WHATSAPP_MEDIA_LOCATION))
    }
    Toast.makeText(
        activity,
        getString(R.string.success_clean_files, "WhatsApp"),
        Toast.LENGTH_SHORT
    ).show()
    // Puts the row back to the calculating label and rescans, so the details show what is left
    // after deletion.
    initWhatsAppMedia()
  }

  /**
   * Same count logic as the WhatsApp version, for the Telegram X location.
   */
  private fun getTelegramXFileCount() = GlobalScope.async {
    val telegramXDir = StorageUtil.TELEGRAMX_FILE_LOCATION.asDirectory
    when {
      telegramXDir != null -> StorageUtil.getFilesCount(telegramXDir)
      else -> 0
    }
  }

  /**
   * Same size logic as the WhatsApp version, for the Telegram X location.
   */
  private fun getTelegramXFileSize() = GlobalScope.async {
    val telegramXDir = StorageUtil.TELEGRAMX_FILE_LOCATION.asDirectory
    when {
      telegramXDir != null -> StorageUtil.humanReadableByteCount(
          StorageUtil.getFolderSize(
              telegramXDir
          ), true
      )
      else -> "Unknown"
    }
  }

  /**
   * Stops the service, shows the toast and rescans the Telegram X row.
   */
  private fun telegramXFilesCleaned() {
    activity?.let {
      it.stopService(DeleteService.newIntent(activity!!, StorageUtil.TELEGRAMX_FILE_LOCATION))
    }
    Toast.makeText(
        activity,
        getString(R.string.success_clean_files, "TelegramX"),
        Toast.LENGTH_SHORT
    ).show()
    // Rebuilding the row also replaces its click listener with fresh figures.
    initTelegramXSuggestion()
  }

  /**
   * The Downloads row resolves Environment.DIRECTORY_DOWNLOADS through asDirectory, and that same
   * constant is the path handed to DeleteService.
   */
  private fun getDownloadsFileCount() = GlobalScope.async {
    val downloadsDir = Environment.DIRECTORY_DOWNLOADS.asDirectory
    when {
      downloadsDir != null -> StorageUtil.getFilesCount(downloadsDir)
      else -> 0
    }
  }

  /**
   * Returns "Unknown" when the Downloads directory does not resolve.
   */
  private fun getDownloadsFileSize() = GlobalScope.async {
    val downloadsDir = Environment.DIRECTORY_DOWNLOADS.asDirectory
    when {
      downloadsDir != null -> StorageUtil.humanReadableByteCount(
          StorageUtil.getFolderSize(
              downloadsDir
          ), true
      )
      else -> "Unknown"
    }
  }

  /**
   * The toast takes its folder name from a string resource, unlike the fixed app names in the
   * other two rows.
   */
  private fun downloadsCleaned() {
    activity?.let {
      it.stopService(DeleteService.newIntent(activity!!, Environment.DIRECTORY_DOWNLOADS))
    }
    Toast.makeText(
        activity,
        getString(R.string.success_clean_files, getString(R.string.label_downloads)),
        Toast.LENGTH_SHORT
    ).show()
    initDownloadsSuggestion()
  }

  /**
   * Runs first in initSuggestions. It follows the same calculate, await and dialog steps as the
   * other rows, and its report label is "Downloads".
   */
  private fun initDownloadsSuggestion() = GlobalScope.launch(Dispatchers.Main + job) {
    requireView().findViewById<TextView>(R.id.downloadsDetails).text = getString(R.string.label_file_calculating)

    val downloadsDir = Environment.DIRECTORY_DOWNLOADS.asDirectory
    requireView().findViewById<View>(R.id.downloadsFileContainer).initVisiblity(downloadsDir.isNotNull)

    downloadsDir?.let {
      val fileCount = getDownloadsFileCount().await()
      val fileSize = getDownloadsFileSize().await()
      requireView().findViewById<TextView>(R.id.downloadsDetails).text = getString(R.string.label_file_suggestion, fileSize, fileCount)

      requireView().findViewById<Button>(R.id.cleanDownloads).setOnClickListener {
        AlertUtil.createNewAlertDialog(
            activity!!,
            "",
            message = getString(
                R.string.dialog_message_clean_files,
                getString(R.string.label_downloads)
            ),
            isCancelEnable = true,
            positiveButtonText = getString(R.string.button_ok),
            negativeButtonText = getString(R.string.button_cancel),
            onPositiveButtonClickListener = {
              if (OsUtil.hasOreo()) {
                activity?.startForegroundService(
                    DeleteService.newIntent(
                        activity!!,
                        Environment.DIRECTORY_DOWNLOADS
                    )
                )
              } else {
                activity?.startService(
                    DeleteService.newIntent(
                        activity!!,
                        Environment.DIRECTORY_DOWNLOADS
                    )
                )
              }
              FabricUtil.reportDeleteFiles("Downloads", fileSize, fileCount)
            },
            onNegativeButtonClickListener = {}
        ).show()
      }
    }
  }
}
