/*
 * Writes images to files: createImageFile creates an empty, uniquely named .jpg under the app's
 * pictures directory, and createBitmapFromWallpaper fills a given file with the current wallpaper
 * as PNG. Both print and swallow IOExceptions, so failure shows as a null file or an untouched
 * one.
 */
package com.velrivo.labs.util

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import com.velrivo.labs.extensions.toBitmap
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class FileUtil {

    companion object {

        fun createBitmapFromWallpaper(context: Context, photoFile: File?) {
            val wallpaperManager = WallpaperManager.getInstance(context)
            val wallpaperDrawable = wallpaperManager.drawable
            photoFile?.let {
                try {
                    val out = FileOutputStream(it)
                    val outputStream = ByteArrayOutputStream()
                    // PNG is lossless, so the quality value 80 is ignored by compress; the whole
                    // image is encoded in memory before one write.
                    wallpaperDrawable.toBitmap()
                            .compress(Bitmap.CompressFormat.PNG, 80, outputStream)
                    val byteArray = outputStream.toByteArray()
                    out.use { out.write(byteArray) }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        fun createImageFile(context: Context): File? {
            // Create an image file name
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val imageFileName = "JPEG_" + timeStamp + "_"
            var storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            var image: File? = null
            try {
                // createTempFile inserts generated characters between prefix and suffix, so two
                // calls in the same second still get distinct files; a null storageDir makes it
                // use the default temp directory.
                image = File.createTempFile(
                        imageFileName,  /* prefix */
                        ".jpg",  /* suffix */
                        storageDir /* directory */
                )
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return image
        }
    }
}
