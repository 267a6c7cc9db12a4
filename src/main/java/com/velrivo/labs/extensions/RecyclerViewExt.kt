package com.velrivo.labs.extensions

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a divider between the rows of a vertical list.
 */
fun RecyclerView.decorate() {
  addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
}
