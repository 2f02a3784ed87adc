// Stand-in for TapTap sign-in, whose app and servers can't be had here: a login signs in a local
// player, with no screen, under fresh random ids.
package com.taptap.sdk.login

import android.app.Activity
import android.util.Log
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import java.util.UUID
import java.util.function.Consumer

object TapTapLogin {
    /** Set by a test only: what the next login answers in place of a new local player. */
    @JvmField
    var nextAnswer: Consumer<TapTapCallback<TapTapAccount>>? = null
    private var account: TapTapAccount? = null

    @JvmStatic
    fun loginWithScopes(activity: Activity, scopes: Array<String>, callback: TapTapCallback<TapTapAccount>) {
        val answer = nextAnswer
        nextAnswer = null
        if (answer != null) return answer.accept(callback)
        val signedIn = TapTapAccount(UUID.randomUUID().toString(), UUID.randomUUID().toString())
        account = signedIn
        callback.onSuccess(signedIn)
    }

    @JvmStatic
    fun logout() {
        Log.d("TapTapLogin", "logout openId=${account?.openId}")
        account = null
    }
}
