package com.velrivo.labs.extensions

import android.content.ClipData
import android.content.ClipboardManager

/**
 * The title becomes the clip's label and the content its text.
 */
fun copyContent(clipboardManager: ClipboardManager, title: String, content: String) {
  clipboardManager.setPrimaryClip(ClipData.newPlainText(title, content))
}
