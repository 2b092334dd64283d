// Stand-in for the Kuaishou ad SDK's config (com.kwad.sdk.api.SdkConfig), which no registry serves:
// a value object built with its Builder.
package com.kwad.sdk.api

class SdkConfig private constructor(
    val appId: String?,
    val appName: String?,
    val showNotification: Boolean,
    val debug: Boolean
) {
    class Builder {
        private var appId: String? = null
        private var appName: String? = null
        private var showNotification = false
        private var debug = false

        fun appId(appId: String) = apply { this.appId = appId }
        fun appName(appName: String?) = apply { this.appName = appName }
        fun showNotification(show: Boolean) = apply { showNotification = show }
        fun debug(debug: Boolean) = apply { this.debug = debug }
        fun build() = SdkConfig(appId, appName, showNotification, debug)
    }
}
