/*
 * Resolves a path relative to external storage, yielding null when nothing exists there.
 */
package com.velrivo.labs.extensions

import android.os.Environment
import java.io.File

val String.asDirectory get() = File(Environment.getExternalStorageDirectory(), this).run {
  if (!exists()) {
    return@run null
  }

  return@run this
}
