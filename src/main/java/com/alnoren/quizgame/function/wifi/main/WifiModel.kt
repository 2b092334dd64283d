/*
 * Holds the Wi-Fi status panel and the scan list as LiveData for the screen, and recomputes both
 * in refreshState each time the Wi-Fi state monitor reports a change. init caches the permission,
 * fills both values and registers the listener, which release removes. The cached permission
 * changes only through refreshPermission, so a new grant shows only after that call and a
 * following refreshState.
 */
package com.alnoren.quizgame.function.wifi.main

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.function.wifi.WifiStateMonitor
import com.alnoren.quizgame.utils.WifiUtil

class WifiModel(app: Application) : AndroidViewModel(app) {

    private val status = MutableLiveData<WifiStatusConfig>()
    private val results = MutableLiveData<List<ScanResult>>()
    private var permissionGranted = false

    private val listener = object : WifiStateMonitor.Listener {
        override fun onConnected() = refreshState()
        override fun onDisconnected() = refreshState()
        override fun onScanResultsChanged() = refreshState()
        override fun onSignalChanged() = refreshState()
        override fun onLinkChanged() = refreshState()
    }

    fun isPermissionGranted(): Boolean {
        val app = getApplication<Application>()
        // Holding either location permission counts as granted.
        return listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).any {
            ContextCompat.checkSelfPermission(app, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun init() {
        refreshPermission()
        refreshState()
        WifiStateMonitor.addListener(listener)
    }

    fun release() {
        WifiStateMonitor.removeListener(listener)
    }

    fun refreshPermission() {
        permissionGranted = isPermissionGranted()
    }

    fun refreshState() {
        val ssid = WifiUtil.getCurrentSsid()
        // The checks run in order: Wi-Fi off wins over a missing permission, which wins over being
        // connected. For example, Wi-Fi off with no permission gives DisabledWifiStatus.
        status.value = when {
            !WifiUtil.isWifiEnabled() -> DisabledWifiStatus
            !permissionGranted -> UnknownWifiStatus
            ssid != null -> ConnectedWifiStatus(ssid)
            else -> NoNetworkWifiStatus
        }
        // Without permission the list is set empty, whatever WifiUtil holds.
        results.value = if (permissionGranted) WifiUtil.scanResults else emptyList()
    }

    fun wifiStatus(): LiveData<WifiStatusConfig> = status

    fun scanResults(): LiveData<List<ScanResult>> = results
}
