/*
 * Lists the installed apps that have a launcher activity, as ApplicationInfo values. It asks the
 * context's package manager which activities answer a MAIN intent in the LAUNCHER category, then
 * keeps one entry per package.
 */
package com.velrivo.labs.data.local

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

import com.velrivo.labs.data.DataSource

class AppsLocalDataSource(val context: Context) : DataSource.Local<String, ApplicationInfo> {

    override fun get(key: String): ApplicationInfo? {
        TODO("not implemented")
    }

    override fun get(page: Int): List<ApplicationInfo> {
        TODO("not implemented")
    }

    override fun put(key: String?, data: ApplicationInfo): Boolean {
        TODO("not implemented")
    }

    override fun remove(value: ApplicationInfo): Boolean {
        TODO("not implemented")
    }

    override fun removeByKey(key: String): Boolean {
        TODO("not implemented")
    }

    override fun getAll(): List<ApplicationInfo> {
        val pm: PackageManager = context.packageManager
        //get a list of apps that have a launcher activity, one entry per package.

        val mainIntent = Intent(Intent.ACTION_MAIN, null)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)

        // There is one ResolveInfo per matching activity, so a package with two launcher
        // activities shows up twice here.
        val resolveInfoList = pm.queryIntentActivities(mainIntent, 0)
        // Keying by package name folds those repeats into one entry. A later match for the same
        // package overwrites the earlier one with the same lookup.
        val appsByPackage = mutableMapOf<String, ApplicationInfo>()
        if (resolveInfoList != null) {
            for (info in resolveInfoList) {
                val packageName = info.activityInfo.packageName
                val applicationInfo = pm.getApplicationInfo(info.activityInfo.packageName, 0)
                appsByPackage[packageName] = applicationInfo
            }
        }
        // mutableMapOf keeps insertion order, so apps come back in the order their packages were
        // first seen.
        return appsByPackage.values.toList()
    }

    override fun clear() {
        TODO("not implemented")
    }
}
