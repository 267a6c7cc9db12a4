package com.velrivo.labs

import android.app.WallpaperManager
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWallpaperManager

/**
 * Test-host addition: Robolectric's WallpaperManager keeps the wallpaper that is set but returns
 * no drawable for it; this returns the system wallpaper's bitmap, as Android does.
 */
@Implements(WallpaperManager::class)
class WallpaperManagerShadow : ShadowWallpaperManager() {
    @Implementation
    fun getDrawable(): Drawable? = getBitmap(WallpaperManager.FLAG_SYSTEM)
            ?.let { BitmapDrawable(RuntimeEnvironment.getApplication().resources, it) }
}
