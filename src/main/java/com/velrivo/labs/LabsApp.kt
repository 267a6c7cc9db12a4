/*
 * Sets up Crashlytics through Fabric when the application process starts, and tags crash reports
 * with a random session id created once per process.
 */
package com.velrivo.labs

import android.app.Application

import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

import java.util.UUID

class LabsApp: Application() {

    companion object {
        val sessionId = UUID.randomUUID().toString()
    }

    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Crashlytics())

        Crashlytics.setUserIdentifier(sessionId)
    }
}
