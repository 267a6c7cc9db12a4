/*
 * Holds one app-wide constant, NO_RES, set to zero.
 */
package com.velrivo.labs

object Constants {
    const val NO_RES = 0
}
