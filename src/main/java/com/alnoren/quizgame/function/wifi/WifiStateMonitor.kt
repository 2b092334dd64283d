/*
 * A process-wide receiver maps Wi-Fi broadcasts to listener calls. Scan and signal broadcasts pass
 * straight through, and a supplicant error clears WifiRepository's pending connect request.
 * Network and Wi-Fi state broadcasts are compared with the last seen SSID to choose between a link
 * change, a connect and a disconnect. register must run first to seed that SSID and start
 * receiving.
 */
package com.alnoren.quizgame.function.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import com.alnoren.quizgame.utils.WifiUtil

/**
 * Turns the platform's Wi-Fi broadcasts into listener calls.
 */
@Suppress("DEPRECATION")
object WifiStateMonitor {

    interface Listener {
        fun onConnected()
        fun onDisconnected()
        fun onScanResultsChanged()
        fun onSignalChanged()
        fun onLinkChanged()
    }

    private val listeners = mutableListOf<Listener>()
    // SSID of the connected network as last seen, null when none
    private var connectedSsid: String? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION -> dispatch { it.onScanResultsChanged() }
                WifiManager.RSSI_CHANGED_ACTION -> dispatch { it.onSignalChanged() }
                // An authentication error ends the connect request
                WifiManager.SUPPLICANT_STATE_CHANGED_ACTION ->
                    if (intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR)) WifiRepository.connectionInfo.value = null
                else -> onStateChanged()
            }
        }
    }

    fun register(context: Context) {
        // Seeding the SSID here makes the first state broadcast for an already joined network a
        // link change rather than a new connection.
        connectedSsid = WifiUtil.getCurrentSsid()
        val filter = IntentFilter().apply {
            addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
            addAction(WifiManager.RSSI_CHANGED_ACTION)
            addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        }
        context.registerReceiver(receiver, filter)
    }

    fun addListener(l: Listener) {
        listeners.add(l)
    }

    fun removeListener(l: Listener) {
        listeners.remove(l)
    }

    private fun onStateChanged() {
        val ssid = WifiUtil.getCurrentSsid()
        when {
            // An unchanged SSID, including null to null, means no join or leave. For example, a
            // state broadcast while still on the same network only reports a link change.
            ssid == connectedSsid -> dispatch { it.onLinkChanged() }
            ssid != null -> {
                connectedSsid = ssid
                // Joined a network: any connect request has ended
                WifiRepository.connectionInfo.value = null
                dispatch { it.onConnected() }
            }
            else -> {
                connectedSsid = null
                dispatch { it.onDisconnected() }
            }
        }
    }

    private fun dispatch(call: (Listener) -> Unit) {
        // Iterating a copy lets a listener add or remove listeners inside its callback without a
        // ConcurrentModificationException.
        listeners.toList().forEach(call)
    }
}
