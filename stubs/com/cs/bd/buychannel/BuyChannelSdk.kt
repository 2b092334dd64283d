// Stand-in for the buy-channel SDK (com.cs.bd.buychannel, not served by any registry). The real SDK
// finds out which campaign an install came from; this plain stand-in has no campaign data, so it
// reports the install as organic, under the store channel the app passes in, once after start.
package com.cs.bd.buychannel

import android.os.Handler
import android.os.Looper

object BuyChannelSdk {

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<b_2>()
    private var started = false

    /** The reported channel; null until the report. */
    var buyChannel: String? = null
        private set

    /** Whether the install came from a bought campaign (never, without campaign data; a test may set it). */
    var isBuyUser = false

    /** Where the user came from: "organic" or "buy". */
    val useFrom: String
        get() = if (isBuyUser) "buy" else "organic"

    fun init(storeChannel: String) {
        if (started) return
        started = true
        handler.post {
            buyChannel = storeChannel
            listeners.toList().forEach { it.a(storeChannel) }
        }
    }

    /** A listener added after the report hears it at once (posted, like the report itself). */
    fun addListener(listener: b_2) {
        if (listener in listeners) return
        listeners.add(listener)
        buyChannel?.let { channel -> handler.post { if (listener in listeners) listener.a(channel) } }
    }

    fun removeListener(listener: b_2) {
        listeners.remove(listener)
    }
}
