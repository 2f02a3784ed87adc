// Stand-in for the TapTap SDK's service manager: the one service it hands out is the open-log stand-in.
package com.taptap.sdk.servicemanager

import com.taptap.sdk.common.services.LogOpenLogService
import com.taptap.sdk.common.services.OpenLogService

object ServiceManager {
    private val services = mapOf<Class<*>, Any>(OpenLogService::class.java to LogOpenLogService)

    fun getService(type: Class<*>): Any? = services[type]
}
