/*
 * Retrieves installed applications by delegating straight to the repository, returning its
 * DataHolder result unchanged, with no parameters or validation.
 */
package com.velrivo.labs.domain.apps

import android.content.pm.ApplicationInfo
import com.velrivo.labs.data.AppsRepository
import com.velrivo.labs.domain.Interactor
import com.velrivo.labs.model.DataHolder

class GetInstalledAppsInteractor(
        private val appsRepository: AppsRepository
) : Interactor.SuspendRetrieveInteractor<List<ApplicationInfo>> {

  override suspend fun execute(): DataHolder<List<ApplicationInfo>> =

          appsRepository.getInstalledApps()
}
