/*
 * Declares suspend lookups that return ApplicationInfo lists wrapped in DataHolder;
 * getRecentylyUsedApps takes an interval type and a begin and end time.
 */
package com.velrivo.labs.data

import android.content.pm.ApplicationInfo

import com.velrivo.labs.model.DataHolder

interface AppsRepository {

    suspend fun getApps(): DataHolder<List<ApplicationInfo>>

    suspend fun getSystemApps(): DataHolder<List<ApplicationInfo>>

    suspend fun getInstalledApps(): DataHolder<List<ApplicationInfo>>

    suspend fun getRecentylyUsedApps(intervalType: Int, beginTime: Long, endTime: Long)
            : DataHolder<List<ApplicationInfo>>
}
