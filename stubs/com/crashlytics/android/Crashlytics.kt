// Stand-in for the Crashlytics kit, which no registry serves: keeps the user identifier and logs it.
package com.crashlytics.android

import android.util.Log

class Crashlytics {
    companion object {
        var userId: String? = null
            private set

        fun setUserIdentifier(identifier: String) {
            userId = identifier
            Log.i("Crashlytics", "user $identifier")
        }
    }
}
