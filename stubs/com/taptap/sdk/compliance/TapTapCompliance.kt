// Stand-in for TapTap's anti-addiction service, which can't be reached here. Its player is 16 to 17
// years old: one hour of play from startup, at most 10000 fen a payment and 40000 fen in all.
package com.taptap.sdk.compliance

import android.app.Activity
import android.os.SystemClock
import android.util.Log
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

object TapTapCompliance {
    private const val TAG = "TapTapCompliance"
    private const val AGE_RANGE = 16
    private const val PLAY_SECONDS = 3600L
    private const val SINGLE_PAYMENT_LIMIT = 10000L
    private const val TOTAL_PAYMENT_LIMIT = 40000L

    private val callbacks = ArrayList<TapTapComplianceCallback>()
    private var userId: String? = null
    private var startedAt = 0L
    private val paid = HashMap<String, Long>()

    @JvmStatic
    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        callbacks.add(callback)
    }

    @JvmStatic
    fun startup(activity: Activity, userId: String) {
        Log.d(TAG, "startup userId=$userId")
        this.userId = userId
        startedAt = SystemClock.elapsedRealtime()
        // Each registered callback gets 500 with no extra data at once, whereas TapTap's real
        // startup first runs its own verification flow with its screens and answers later.
        callbacks.forEach { it.onComplianceResult(500, null) }
    }

    @JvmStatic
    fun exit() {
        Log.d(TAG, "exit userId=$userId")
        userId = null
    }

    @JvmStatic
    fun getAgeRange(): Int = if (userId != null) AGE_RANGE else -1

    @JvmStatic
    fun getRemainingTime(): Int {
        if (userId == null) return 0
        val played = (SystemClock.elapsedRealtime() - startedAt) / 1000
        return (PLAY_SECONDS - played).coerceAtLeast(0).toInt()
    }

    @JvmStatic
    fun checkPaymentLimit(activity: Activity, amount: Long, callback: TapTapCallback<CheckPaymentResult>) {
        val user = userId ?: return callback.onFail(TapTapException("no anti-addiction session"))
        val total = (paid[user] ?: 0L) + amount
        callback.onSuccess(CheckPaymentResult(amount <= SINGLE_PAYMENT_LIMIT && total <= TOTAL_PAYMENT_LIMIT))
    }

    @JvmStatic
    fun submitPayment(amount: Long, callback: TapTapCallback<JsonElement>) {
        val user = userId ?: return callback.onFail(TapTapException("no anti-addiction session"))
        paid[user] = (paid[user] ?: 0L) + amount
        callback.onSuccess(JsonObject(emptyMap()))
    }
}
