// Stand-in for the TapTap SDK's logger: writes to the Android log.
package com.taptap.sdk.kit.internal

import android.util.Log

object TapLogger {
    fun loge(tag: String, message: String? = null, throwable: Throwable? = null) {
        Log.e(tag, message ?: "", throwable)
    }
}

fun logInfo(message: String) {
    Log.i("TapSDK", message)
}
