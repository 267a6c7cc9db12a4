/*
 * Groups three storage contracts under one marker interface: Local for keyed and paged storage,
 * Remote for suspend calls yielding a Deferred DataHolder, and Cache for key-value storage that
 * can be dropped.
 */
package com.velrivo.labs.data

import com.velrivo.labs.model.DataHolder

import kotlinx.coroutines.Deferred


interface DataSource {

    interface Local<in K, V>: DataSource {
        fun get(page: Int): List<V>
        fun get(key: K): V?
        fun put(key: K?, data: V): Boolean
        fun remove(value: V): Boolean
        fun removeByKey(key: K): Boolean
        fun clear()
        fun getAll(): List<V>
    }

    interface Remote<in Req, Res> : DataSource {
        suspend fun getResult(request: Req): Deferred<DataHolder<Res>>
    }

    interface Cache<KEY, VALUE> : DataSource {
        fun put(key: KEY, value: VALUE): Boolean
        fun get(key: KEY): VALUE?
        fun drop()
    }
}
