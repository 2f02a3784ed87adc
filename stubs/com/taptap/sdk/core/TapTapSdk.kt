// Stand-in for the TapTap SDK's core: no TapTap servers here, so init only keeps what it is given.
package com.taptap.sdk.core

import android.content.Context
import android.util.Log
import com.taptap.sdk.compliance.option.TapTapComplianceOptions

object TapTapSdk {
    private var context: Context? = null
    private var options: TapTapSdkOptions? = null
    private var complianceOptions: TapTapComplianceOptions? = null

    @JvmStatic
    fun init(context: Context, options: TapTapSdkOptions, complianceOptions: TapTapComplianceOptions) {
        this.context = context
        this.options = options
        this.complianceOptions = complianceOptions
        Log.d("TapTapSdk", "init clientId=${options.clientId}")
    }
}
