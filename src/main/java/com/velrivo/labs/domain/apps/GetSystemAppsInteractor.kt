/*
 * Retrieves system applications by delegating directly to the repository, passing its DataHolder
 * result through unchanged, without parameters or validation.
 */
package com.velrivo.labs.domain.apps

import android.content.pm.ApplicationInfo
import com.velrivo.labs.data.AppsRepository
import com.velrivo.labs.domain.Interactor
import com.velrivo.labs.model.DataHolder

class GetSystemAppsInteractor(private val appsRepository: AppsRepository) :
        Interactor.SuspendRetrieveInteractor<List<ApplicationInfo>> {

  override suspend fun execute(): DataHolder<List<ApplicationInfo>> =
          appsRepository.getSystemApps()
}
