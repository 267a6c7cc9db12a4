/*
 * Shows the current wallpaper and offers three actions: share it as an image file, replace it with
 * a picked image, or open or find a wallpaper app. Sharing and picking first check their
 * permissions and, when one is missing, request MainActivity's permission sets. They resume in
 * onRequestPermissionsResult once the grants come back. The picked image returns through
 * onActivityResult, where it is previewed, set as the system wallpaper and reported to the host
 * activity through WallpaperListener. FabricUtil analytics events are sent along each path.
 */
package com.velrivo.labs.ui.screen

import android.Manifest
import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Button
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.velrivo.labs.R
import com.velrivo.labs.extensions.getBitmap
import com.velrivo.labs.extensions.setWallpaper
import com.velrivo.labs.ui.BaseFragment
import com.velrivo.labs.ui.MainActivity
import com.velrivo.labs.util.FabricUtil
import com.velrivo.labs.util.FileUtil
import com.velrivo.labs.util.IntentFactory
import com.velrivo.labs.util.OsUtil
import com.velrivo.labs.util.PermissionUtil

import java.io.File

class ScreenFragment : BaseFragment() {

    companion object {
        /**
         * The permission requests use MainActivity's codes for sharing and changing the wallpaper,
         * which stay distinct from this code.
         */
        private const val REQUEST_CODE_PICK_IMAGE = 1

        fun newInstance(): ScreenFragment {
            return ScreenFragment()
        }
    }

    override val layoutRes: Int = R.layout.fragment_screen

    override val titleRes: Int = R.string.screen_title_screen

    /**
     * Absolute path of the latest file from initImageFile; it is null when no file was created,
     * and shareWallpaper then stops.
     */
    private var wallpaperPath: String? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setWallpaper(requireView().findViewById<ImageView>(R.id.wallpaper))
        requireView().findViewById<Button>(R.id.shareWallpaper).setOnClickListener {
            checkWritePermissionAndShareWallpaper()
        }
        requireView().findViewById<Button>(R.id.changeWallpaper).setOnClickListener {
            checkReadPermissionAndShowPhotos()
        }
        requireView().findViewById<Button>(R.id.findWallpapers).setOnClickListener {
            FabricUtil.reportGenericEvent("FIND_WALLPAPER_CLICK")
            // An installed package is opened through its launch intent; otherwise its Play Store
            // details page is opened, and each branch reports its own event.
            val launchIntent = activity?.packageManager?.getLaunchIntentForPackage(
                    "com.example.hdwallpaper")
            if (launchIntent != null) {
                FabricUtil.reportGenericEvent("HDWALLPAPER_OPENED")
                startActivity(launchIntent)
            } else {
                FabricUtil.reportGenericEvent("HDWALLPAPER_DOWNLOAD")
                startActivity(Intent(Intent.ACTION_VIEW).setData(
                        Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.hdwallpaper")))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled picks are ignored, and only the pick request code is handled, passing on the
        // returned Uri, which may be null.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_PICK_IMAGE -> changeWallpaper(data?.data)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only grants that PermissionUtil accepts resume an action, chosen by request code; a
        // denial ends the flow silently.
        if (PermissionUtil.checkIfPermissionsGranted(grantResults)) {
            when (requestCode) {
                MainActivity.REQUEST_PERMISSION_FOR_SHARE_WALLPAPER_FROM_SCREEN -> shareWallpaper()
                MainActivity.REQUEST_PERMISSION_FOR_LOAD_GALLERY -> pickWallpaper()
            }
        }
    }

    private fun checkWritePermissionAndShareWallpaper() {
        // Runtime checks apply only from Marshmallow on, since earlier versions grant permissions
        // at install time; there sharing goes straight ahead.
        if (OsUtil.hasMarshmellow()) {
            if (ActivityCompat.checkSelfPermission(activity!!,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The whole MainActivity.permissions set is requested, not only the write
                // permission checked above.
                requestPermissions(MainActivity.permissions, MainActivity.REQUEST_PERMISSION_FOR_SHARE_WALLPAPER_FROM_SCREEN)
                return
            }
        }
        shareWallpaper()
    }

    private fun checkReadPermissionAndShowPhotos() {
        if (OsUtil.hasMarshmellow()) {
            if (ActivityCompat.checkSelfPermission(activity!!,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(MainActivity.permissionsForChangeWallpaper, MainActivity.REQUEST_PERMISSION_FOR_LOAD_GALLERY)
                return
            }
        }
        // SET_WALLPAPER is checked on every version, so a missing grant goes through the same
        // request code, and picking then resumes from onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.SET_WALLPAPER)
                == PackageManager.PERMISSION_GRANTED) {
            pickWallpaper()
        } else {
            requestPermissions(MainActivity.permissionsForChangeWallpaper, MainActivity.REQUEST_PERMISSION_FOR_LOAD_GALLERY)
        }
    }

    private fun shareWallpaper() {
        // initImageFile runs first and stores the path, then FileUtil writes the wallpaper into
        // that file; a null file still goes through here.
        FileUtil.createBitmapFromWallpaper(activity!!, initImageFile())
        // Without an image file there is nothing to share. The file goes out as a content Uri of
        // the app's FileProvider, which receiving apps can open.
        val path = wallpaperPath ?: return
        val chooserIntent = Intent.createChooser(
                IntentFactory.createIntentForLocalImage(
                        FileProvider.getUriForFile(activity!!, "${activity!!.packageName}.fileprovider", File(path))),
                getString(R.string.share_wallpaper_title))
        startActivity(chooserIntent)
        FabricUtil.reportWallpaperShare(FabricUtil.WallpaperShareLoc.FROM_SCREEN)
    }

    private fun pickWallpaper() {
        // ACTION_GET_CONTENT is the chooser's main target and the MediaStore ACTION_PICK intent is
        // added as an extra initial choice, so document pickers and gallery apps are both offered,
        // limited to images.
        val getContent = Intent(Intent.ACTION_GET_CONTENT)
        getContent.type = "image/*"
        val pick = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pick.type = "image/*"
        val chooserIntent = Intent.createChooser(getContent,
                getString(R.string.screen_title_pick_image))
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(pick))
        startActivityForResult(chooserIntent, REQUEST_CODE_PICK_IMAGE)
    }

    private fun changeWallpaper(uri: Uri?) {
        if (uri != null) {
            val cr = activity!!.contentResolver
            val bitmap = getBitmap(uri, cr)
            requireView().findViewById<ImageView>(R.id.wallpaper).setImageBitmap(bitmap)
            // The system wallpaper is set after the preview is updated. The host activity is then
            // notified, so it must implement WallpaperListener or the cast throws.
            WallpaperManager.getInstance(activity).setBitmap(bitmap)

            (activity as WallpaperListener).onWallpaperChanged()
            FabricUtil.reportChangeWallpaper()
        }
    }

    /**
     * Creates a new image file and records its path as a side effect, so it must run before
     * wallpaperPath is read.
     */
    private fun initImageFile(): File? {
        val image = FileUtil.createImageFile(activity!!)
        wallpaperPath = image?.absolutePath
        return image
    }

}
