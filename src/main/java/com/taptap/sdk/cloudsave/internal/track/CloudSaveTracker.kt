/*
 * Reports cloud-save lifecycle events (init, start, success, fail) as business logs through an
 * open-log instance obtained from the service manager. Each track call launches its work via
 * runAsync and returns that Job. Inside, the call's arguments are encoded to one JSON string and
 * passed under the single key "args" to reportBizLog, which writes a local log line and then
 * forwards the event. The log service and the log instance are resolved lazily on the first
 * report, so the service must be registered before then.
 */
package com.taptap.sdk.cloudsave.internal.track

import com.taptap.sdk.cloudsave.internal.extensions.runAsync
import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.coroutines.Job
import kotlinx.serialization.encodeToString

internal object CloudSaveTracker {

    /**
     * This is nullable: when obtainOpenlog yields null, reportBizLog only writes the local log
     * line and skips the report.
     */
    private val loggerHelper: ITapOpenlog? by lazy {
        openLogService.obtainOpenlog(
            "TapCloudSave",
            "4.10.5"
        )
    }

    internal val openLogService: OpenLogService by lazy {
        ServiceManager.getService(OpenLogService::class.java) as OpenLogService
    }

    internal fun reportBizLog(
        action: String,
        paramMap: Map<String, String> = mapOf(),
    ) {
        logInfo("reportBizLog: action=$action, params=$paramMap")
        loggerHelper?.reportBusinessLog(
            action = action,
            detail = paramMap
        )
    }

    // Serializes the arguments; falls back to a marker text when encoding fails.
    private fun Map<String, String>.toJson(): String {
        val json: String? = try {
            TapJson.json.encodeToString(this)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        return json ?: "json convert error"
    }

    /**
     * Init has no session, so its args hold only func_name.
     */
    fun trackInit(): Job = runAsync {
        reportBizLog(
            action = "init",
            paramMap = mapOf(
                "args" to mutableMapOf(
                    "func_name" to "init"
                ).toJson()
            )
        )
    }

    fun trackStart(
        funcName: String,
        sessionId: String,
    ): Job = runAsync {
        reportBizLog(
            action = "start",
            paramMap = mapOf(
                "args" to mutableMapOf(
                    "func_name" to funcName,
                    "session_id" to sessionId
                ).toJson()
            ),
        )
    }

    fun trackSuccess(
        funcName: String,
        sessionId: String,
    ): Job = runAsync {
        reportBizLog(
            action = "success",
            paramMap = mapOf(
                "args" to mutableMapOf(
                    "func_name" to funcName,
                    "session_id" to sessionId
                ).toJson()
            ),
        )
    }

    fun trackFail(
        funcName: String,
        sessionId: String,
        errorCode: Int? = null,
        errorMessage: String? = null,
    ): Job = runAsync {
        val args = mutableMapOf(
            "func_name" to funcName,
            "session_id" to sessionId
        )
        // Error fields are added only when given, so a failure with no code or message carries
        // just func_name and session_id. For example, errorCode 404 is stored as the string "404".
        errorCode?.let { args["error_code"] = it.toString() }
        errorMessage?.let { args["error_msg"] = it }
        reportBizLog(
            action = "fail",
            paramMap = mapOf(
                "args" to args.toJson()
            ),
        )
    }

}
