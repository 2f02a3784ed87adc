// Stand-in for TapTap's review page, which needs the TapTap app: the request is only logged.
package com.taptap.sdk.review

import android.util.Log

object TapTapReview {
    @JvmStatic
    fun openReview() {
        Log.i("TapTapReview", "review page asked for")
    }
}
