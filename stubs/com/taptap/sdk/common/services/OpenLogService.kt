// Stand-in for TapTap's open-log service: its server can't be reached here, so each business report
// is written to the log with its module, version, action and detail.
package com.taptap.sdk.common.services

import android.util.Log
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog

interface OpenLogService {
    fun obtainOpenlog(name: String, version: String): ITapOpenlog?
}

internal object LogOpenLogService : OpenLogService {
    override fun obtainOpenlog(name: String, version: String): ITapOpenlog = object : ITapOpenlog {
        override fun reportBusinessLog(action: String, detail: Map<String, String>) {
            Log.i("TapOpenlog", "$name $version $action $detail")
        }
    }
}
