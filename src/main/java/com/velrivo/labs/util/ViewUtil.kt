/*
 * Sets one shared click listener on each given view; passing no views does nothing.
 */
package com.velrivo.labs.util

import android.view.View

object ViewUtil {

    fun addClickListener(listener: View.OnClickListener, vararg views: View) {
        views.forEach { view ->
            view.setOnClickListener(listener)
        }
    }

}
