/*
 * Result wrapper holding success data, an Error, or a loading state.
 */
package com.velrivo.labs.model

import com.velrivo.labs.core.Error

sealed class DataHolder<out T> {
    data class Success<out T : Any>(val data: T) : DataHolder<T>()
    data class Fail(val e: Error) : DataHolder<Nothing>()
    class Loading : DataHolder<Nothing>()
}
