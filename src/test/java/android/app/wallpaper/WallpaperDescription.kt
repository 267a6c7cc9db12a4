// Test-host workaround, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this
// Android 16 class, which android-all 15 lacks, so WallpaperManager could not load under SDK 35.
package android.app.wallpaper

class WallpaperDescription
