// Stand-in for the TapTap anti-addiction payment check result.
package com.taptap.sdk.compliance.bean

class CheckPaymentResult(val status: Boolean)
