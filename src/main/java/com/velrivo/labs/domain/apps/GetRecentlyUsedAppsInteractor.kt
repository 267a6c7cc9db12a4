/*
 * Forwards a recently-used-apps query for a time window to the repository after validating its
 * parameters. Rejected requests become a failed DataHolder carrying a business error. Only a
 * non-null Params whose beginTime is strictly before endTime reaches the repository.
 */
package com.velrivo.labs.domain.apps

import android.content.pm.ApplicationInfo
import com.velrivo.labs.core.ErrorFactory
import com.velrivo.labs.data.AppsRepository
import com.velrivo.labs.domain.Interactor
import com.velrivo.labs.model.DataHolder

class GetRecentlyUsedAppsInteractor(
        private val appsRepository: AppsRepository,
        private val errorFactory: ErrorFactory
) : Interactor.SuspendInteractor<
        GetRecentlyUsedAppsInteractor.Params, List<ApplicationInfo>> {

  class Params(val intervalType: Int, val beginTime: Long, val endTime: Long) : Interactor.Params()

  override suspend fun execute(params: Params?): DataHolder<List<ApplicationInfo>> {

    return when {
      params == null ->
        DataHolder.Fail(
                errorFactory.createBusinessError(0, "Illegal params!"))

      // Equal bounds are rejected too, so beginTime 100 with endTime 100 fails before any
      // repository call.
      params.beginTime >= params.endTime ->
        DataHolder.Fail(
                errorFactory.createBusinessError(0, "Illegal arguments!"))

      else ->
        appsRepository.getRecentylyUsedApps(
                params.intervalType, params.beginTime, params.endTime)
    }
  }
}
