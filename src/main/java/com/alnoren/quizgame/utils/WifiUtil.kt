package com.alnoren.quizgame.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import com.alnoren.quizgame.common.ActivityTracker

/**
 * The one place that reads the platform's Wi-Fi and network state.
 */
@Suppress("DEPRECATION")
object WifiUtil {

    private val context: Context
        get() = ActivityTracker.getContext().applicationContext

    val wifiManager: WifiManager
        get() = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

    private val activeNetwork: NetworkInfo?
        get() = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

    val isWifi: Boolean
        get() = activeNetwork?.let { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } ?: false

    val isMobile: Boolean
        get() = activeNetwork?.let { it.isConnected && it.type == ConnectivityManager.TYPE_MOBILE } ?: false

    // The platform's latest scan; the last stored list while the platform has none
    var scanResults: List<ScanResult> = emptyList()
        get() = wifiManager.scanResults ?: field

    fun isWifiEnabled(): Boolean = wifiManager.isWifiEnabled

    fun isWifiConnected(): Boolean = isWifi

    // The SSID of the connected Wi-Fi without its quotes, or null when none is connected
    fun getCurrentSsid(): String? {
        if (!isWifiConnected()) return null
        return wifiManager.connectionInfo.ssid.removeSurrounding("\"")
    }

    fun getCurrentScanResult(): ScanResult? {
        val ssid = getCurrentSsid() ?: return null
        return scanResults.firstOrNull { it.SSID == ssid }
    }

    fun enableWifi(enable: Boolean) {
        wifiManager.setWifiEnabled(enable)
    }

    fun disconnect() {
        wifiManager.disconnect()
    }
}
