/*
 * Builds app lists from a local data source, splitting them by the FLAG_SYSTEM bit, and wraps each
 * result in DataHolder.Success, so no method here reports an error through DataHolder. Recently
 * used apps come instead from UsageStatsManager, reached through the Context of the data source
 * after a cast to AppsLocalDataSource.
 */
package com.velrivo.labs.data

import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

import com.velrivo.labs.data.local.AppsLocalDataSource
import com.velrivo.labs.model.DataHolder

class AppsRepositoryImpl(private val appsLocalDataSource: DataSource.Local<String, ApplicationInfo>)
    : AppsRepository {

    override suspend fun getApps(): DataHolder<List<ApplicationInfo>> =
        DataHolder.Success(appsLocalDataSource.getAll())

    override suspend fun getSystemApps(): DataHolder<List<ApplicationInfo>> {
        val apps = appsLocalDataSource.getAll()
        // A set FLAG_SYSTEM bit marks a system app; getInstalledApps keeps exactly the complement,
        // so the two lists together cover everything getAll returns.
        val systemApps = apps.filter { app: ApplicationInfo -> (app.flags and ApplicationInfo.FLAG_SYSTEM) != 0 }
        return DataHolder.Success(systemApps)
    }

    override suspend fun getInstalledApps(): DataHolder<List<ApplicationInfo>> {
        val apps = appsLocalDataSource.getAll()
        val installedApps = apps.filter { app: ApplicationInfo -> (app.flags and ApplicationInfo.FLAG_SYSTEM) == 0 }
        return DataHolder.Success(installedApps)
    }

    override suspend fun getRecentylyUsedApps(intervalType: Int, beginTime: Long, endTime: Long)
            : DataHolder<List<ApplicationInfo>> {
        // The cast throws ClassCastException if the injected source is any other Local
        // implementation.
        val source = (appsLocalDataSource as AppsLocalDataSource)
        val usageStatsManager: UsageStatsManager = source.context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val pm = source.context.packageManager
        // The result can hold several entries for one package across intervals, and mapNotNull
        // keeps each, so the same app can appear more than once; a null result becomes an empty
        // list through the chain below.
        val usageStats = usageStatsManager.queryUsageStats(intervalType, beginTime, endTime)
        // getApplicationInfo throws NameNotFoundException for a package no longer installed, which
        // is left out.
        val apps = usageStats?.mapNotNull {
                    try { pm.getApplicationInfo(it.packageName, 0) } catch (e: PackageManager.NameNotFoundException) { null }
                }
                ?.filter { (it.flags and ApplicationInfo.FLAG_SYSTEM) == 0 }
                ?.toMutableList()
                ?: mutableListOf()
        return DataHolder.Success(apps)
    }
}
