package com.velrivo.labs.ui.apps

import android.content.pm.ApplicationInfo

import com.velrivo.labs.R

/**
 * The recently used apps are installed ones; their rows offer uninstall and stop.
 */
class RecentlyUsedAppsAdapter(apps: List<ApplicationInfo>, listener: (Int, String) -> Boolean)
    : AppsAdapter(TYPE_INSTALLED, apps, R.menu.menu_recent_app, listener)
