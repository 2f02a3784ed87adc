// Stand-in for the TapTap SDK's core options: holds what the app configures.
package com.taptap.sdk.core

class TapTapSdkOptions(val clientId: String, val clientToken: String, val region: Int) {
    var enableLog: Boolean = false
}
