// Stand-in for the Kuaishou ad SDK entry (com.kwad.sdk.api.KsAdSDK), which no registry serves.
// init keeps the config it is given.
package com.kwad.sdk.api

import android.content.Context
import android.util.Log

object KsAdSDK {

    var config: SdkConfig? = null
        private set

    fun init(context: Context, config: SdkConfig) {
        this.config = config
        Log.i("KsAdSDK", "init ${config.appId} ${config.appName}")
    }
}
