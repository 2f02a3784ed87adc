// Stand-in for the TapTap SDK's signed-in account.
package com.taptap.sdk.login

class TapTapAccount(val openId: String, val unionId: String)
