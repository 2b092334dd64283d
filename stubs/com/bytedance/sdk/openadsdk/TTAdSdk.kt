// Stand-in for the Pangle (CSJ) ad SDK entry (com.bytedance.sdk.openadsdk.TTAdSdk), which no
// registry serves. It keeps the config and the direct-download network types it is given.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.util.Log

class TTAdConfig(val appId: String)

class TTAdManager internal constructor() {

    var directDownloadNetworkTypes: IntArray = IntArray(0)
        private set

    fun setDirectDownloadNetworkType(vararg types: Int) {
        directDownloadNetworkTypes = types
        Log.i("TTAdSdk", "direct download network types ${types.toList()}")
    }
}

object TTAdSdk {

    var config: TTAdConfig? = null
        private set
    private val manager = TTAdManager()

    fun init(context: Context, config: TTAdConfig) {
        this.config = config
        Log.i("TTAdSdk", "init ${config.appId}")
    }

    fun getAdManager(): TTAdManager = manager
}
