/*
 * Immutable title-and-content pair whose equality compares both values.
 */
package com.velrivo.labs.model

data class DeviceInfo(val title: String, val content: String)
