// Stand-in for Fabric, which no registry serves: keeps the kits it is started with and logs them.
package io.fabric.sdk.android

import android.content.Context
import android.util.Log

object Fabric {
    var kits: List<Any> = emptyList()
        private set

    fun with(context: Context, vararg kits: Any) {
        this.kits = kits.toList()
        Log.i("Fabric", "started for ${context.packageName} with $kits")
    }
}
