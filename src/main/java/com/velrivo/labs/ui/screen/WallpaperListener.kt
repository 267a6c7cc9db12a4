/*
 * Callback to the host activity, called by ScreenFragment after a picked image becomes the
 * wallpaper.
 */
package com.velrivo.labs.ui.screen

interface WallpaperListener {
    fun onWallpaperChanged()
}
