// Stand-in for Crashlytics Answers, which no registry serves: keeps each custom event with its name
// and attributes, in order, and writes it to the Android log.
package com.crashlytics.android.answers

import android.util.Log

class CustomEvent(val name: String) {
    val attributes = linkedMapOf<String, String>()

    fun putCustomAttribute(key: String, value: String): CustomEvent {
        attributes[key] = value
        return this
    }
}

class Answers private constructor() {
    val events = mutableListOf<CustomEvent>()

    fun logCustom(event: CustomEvent) {
        events.add(event)
        Log.i("Answers", "${event.name} ${event.attributes}")
    }

    companion object {
        private val instance = Answers()

        fun getInstance(): Answers = instance
    }
}
