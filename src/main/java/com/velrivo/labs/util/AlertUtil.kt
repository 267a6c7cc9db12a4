/*
 * Builds support-library alert dialogs of two kinds: a message shown at once with a single OK
 * button, and a titled two-button dialog handed back unshown for the caller to show.
 */
package com.velrivo.labs.util

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog

object AlertUtil {

    fun alert(context: Context, message: String) {
        // The OK button has a null listener, so pressing it only dismisses the dialog.
        AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    /**
     * The dialog is created but not shown; each button runs its listener, then the dialog closes.
     */
    fun createNewAlertDialog(activity: Activity, title: String, message: String, isCancelEnable: Boolean,
                             positiveButtonText: String, negativeButtonText: String,
                             onPositiveButtonClickListener: () -> Unit,
                             onNegativeButtonClickListener: () -> Unit): AlertDialog =
            AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(isCancelEnable)
                    .setPositiveButton(positiveButtonText) { _, _ -> onPositiveButtonClickListener() }
                    .setNegativeButton(negativeButtonText) { _, _ -> onNegativeButtonClickListener() }
                    .create()
}
