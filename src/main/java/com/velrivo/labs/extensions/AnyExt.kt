/*
 * Null checks written as properties, usable on any receiver, nullable included.
 */
package com.velrivo.labs.extensions

val Any?.isNotNull: Boolean get() = this != null

val Any?.isNull: Boolean get() = this == null
