package com.velrivo.labs.extensions

import android.app.WallpaperManager
import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

/**
 * Shows the current system wallpaper in the given view.
 */
fun setWallpaper(imageView: ImageView) {
  imageView.setImageDrawable(WallpaperManager.getInstance(imageView.context).drawable)
}

/**
 * Null when the uri cannot be opened or decoded.
 */
fun getBitmap(uri: Uri, contentResolver: ContentResolver): Bitmap? =
    contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }

/**
 * A drawable without its own size is drawn at 1 x 1.
 */
fun Drawable.toBitmap(): Bitmap {
  if (this is BitmapDrawable && bitmap != null) {
    return bitmap
  }
  val bitmap = Bitmap.createBitmap(intrinsicWidth.coerceAtLeast(1), intrinsicHeight.coerceAtLeast(1),
      Bitmap.Config.ARGB_8888)
  val canvas = Canvas(bitmap)
  setBounds(0, 0, canvas.width, canvas.height)
  draw(canvas)
  return bitmap
}
