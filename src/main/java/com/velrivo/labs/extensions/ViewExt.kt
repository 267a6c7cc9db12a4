/*
 * Shortcuts for showing or collapsing a view and for inflating child layouts.
 */
package com.velrivo.labs.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun View.initVisiblity(isVisible: Boolean) {
  visibility = if (isVisible) {
    View.VISIBLE
  } else {
    View.GONE
  }
}

fun ViewGroup.inflate(@LayoutRes resId: Int): View {
  // The parent supplies layout params, but attachToRoot false leaves adding the view to the
  // caller.
  return LayoutInflater.from(context).inflate(resId, this, false)
}
