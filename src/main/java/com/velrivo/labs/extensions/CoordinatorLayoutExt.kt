package com.velrivo.labs.extensions

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar

/**
 * A null listener shows the message without an action.
 */
fun CoordinatorLayout.snackThat(message: String, actionText: String, listener: View.OnClickListener?) {
  Snackbar.make(this, message, Snackbar.LENGTH_LONG).setAction(actionText, listener).show()
}
