// Stand-in for the Alipay sign-in (authorization) SDK, which no registry serves. It plays the
// user's side: for the auth info the app got from its server it hands back an auth code, or a
// refusal when a test asked for one. The answer arrives on the main thread, after the call returns.
package com.alipay.sdk.auth

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

object AliPayAuth {

    /** When set, the next auth is refused (the user backs out); it clears itself. */
    @Volatile
    var refuseNext = false

    /** Calls [callback] with an auth code for [authInfo], or null when refused. */
    fun auth(context: Context, authInfo: String, callback: (authCode: String?) -> Unit) {
        val refused = refuseNext || authInfo.isEmpty()
        refuseNext = false
        val code = if (refused) null else "ali_" + UUID.nameUUIDFromBytes((authInfo + System.nanoTime()).toByteArray())
        Handler(Looper.getMainLooper()).post { callback(code) }
    }
}
