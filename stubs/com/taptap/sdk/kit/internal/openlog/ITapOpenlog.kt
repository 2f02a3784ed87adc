// Stand-in for the TapTap SDK's open-log reporter.
package com.taptap.sdk.kit.internal.openlog

interface ITapOpenlog {
    fun reportBusinessLog(action: String, detail: Map<String, String>)
}
