// Stand-in for the GroMore (msdk) entry, an obfuscated class in that SDK (com.bytedance.msdk.api.l),
// which no registry serves. a(context, appId) initialises it; the stand-in keeps the app id.
package com.bytedance.msdk.api

import android.content.Context
import android.util.Log

@Suppress("ClassName")
object l {

    var appId: String? = null
        private set

    fun a(context: Context, appId: String) {
        this.appId = appId
        Log.i("GroMore", "init $appId")
    }
}
