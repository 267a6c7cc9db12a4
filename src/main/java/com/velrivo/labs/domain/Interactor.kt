/*
 * Defines the contracts for use-case classes that suspend and return a DataHolder, taking either
 * optional typed Params or no input.
 */
package com.velrivo.labs.domain

import com.velrivo.labs.model.DataHolder

interface Interactor {

    abstract class Params

    interface SuspendInteractor<P : Interactor.Params, T: Any> : Interactor {
        suspend fun execute(params: P?): DataHolder<T>?
    }

    interface SuspendRetrieveInteractor<T : Any?> : Interactor {
        suspend fun execute(): DataHolder<T>?
    }

}
