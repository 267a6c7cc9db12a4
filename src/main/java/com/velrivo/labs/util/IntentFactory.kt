/*
 * Builds intents to send a local image, launch, uninstall or share an app, or open its system
 * details page.
 */
package com.velrivo.labs.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object IntentFactory {

    fun createIntentForLocalImage(uri: Uri): Intent =
            Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)

    /**
     * Null when the package has no launcher activity.
     */
    fun createIntentForLaunchApp(context: Context, packageName: String): Intent? =
            context.packageManager.getLaunchIntentForPackage(packageName)

    /**
     * Uninstall and details name their app by a package: uri, for example com.example.notes
     * becomes package:com.example.notes.
     */
    fun createIntentForUninstallApp(packageName: String): Intent =
            Intent(Intent.ACTION_DELETE, Uri.parse("package:$packageName"))

    /**
     * The share carries a store page address ending in the package name as plain text, not the app
     * itself.
     */
    fun createIntentForShareApp(packageName: String): Intent =
            Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$packageName")

    fun createIntentForAppDetails(packageName: String): Intent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
}
