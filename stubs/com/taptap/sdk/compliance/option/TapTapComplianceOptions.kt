// Stand-in for the TapTap anti-addiction options: holds the two switches the app sets.
package com.taptap.sdk.compliance.option

class TapTapComplianceOptions(val showSwitchAccount: Boolean, val useAgeRange: Boolean)
