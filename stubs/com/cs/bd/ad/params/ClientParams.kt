// Stand-in for the cs ad SDK's client parameters (com.cs.bd.ad.params.ClientParams), which no
// registry serves: it only carries the values the app hands to AdSdkApi.
package com.cs.bd.ad.params

class ClientParams(val channel: String, val versionCode: Long, val flag: Boolean) {

    var useFrom: String? = null
        private set

    fun setUseFrom(useFrom: String) {
        this.useFrom = useFrom
    }

    override fun toString() = "ClientParams(channel=$channel, versionCode=$versionCode, flag=$flag, useFrom=$useFrom)"
}
