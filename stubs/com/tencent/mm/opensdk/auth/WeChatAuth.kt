// Stand-in for the WeChat sign-in SDK, which no registry serves. It plays the user's side: it
// hands back an auth code, or a refusal when a test asked for one. The answer arrives on the main
// thread, after the call returns.
package com.tencent.mm.opensdk.auth

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

object WeChatAuth {

    /** When set, the next auth is refused (the user backs out); it clears itself. */
    @Volatile
    var refuseNext = false

    /** Calls [callback] with an auth code for this app, or null when refused. */
    fun auth(context: Context, callback: (authCode: String?) -> Unit) {
        val refused = refuseNext
        refuseNext = false
        val code = if (refused) null else "wx_" + UUID.nameUUIDFromBytes((context.packageName + System.nanoTime()).toByteArray())
        Handler(Looper.getMainLooper()).post { callback(code) }
    }
}
