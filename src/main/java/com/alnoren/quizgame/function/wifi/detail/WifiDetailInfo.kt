package com.alnoren.quizgame.function.wifi.detail

import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.text.format.Formatter
import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.function.wifi.WifiRepository
import com.alnoren.quizgame.utils.WifiUtil
import com.xtwxgr.accomwifiwizard.R

/**
 * What the screen shows of one network; signal, link speed and address come from the current
 * connection when it is this network.
 */
@Suppress("DEPRECATION")
class WifiDetailInfo(scanResult: ScanResult) {

    val ssid: String = scanResult.SSID
    val connected: Boolean = WifiRepository.isConnected(ssid)
    private val wifiInfo: WifiInfo? = if (connected) WifiUtil.wifiManager.connectionInfo else null

    val strength: String = "${wifiInfo?.rssi ?: scanResult.level} dBm"
    val encryption: String = encryptionOf(scanResult.capabilities)
        ?: ActivityTracker.getContext().getString(R.string.wifi_encryption_open)
    val linkSpeed: String = wifiInfo?.let { "${it.linkSpeed} ${WifiInfo.LINK_SPEED_UNITS}" } ?: ""
    val ipAddress: String = wifiInfo?.let { Formatter.formatIpAddress(it.ipAddress) } ?: ""

    companion object {
        // The security of a scan result's capabilities, e.g. "[WPA2-PSK-CCMP][ESS]"; null when open
        fun encryptionOf(capabilities: String?): String? {
            val caps = capabilities ?: return null
            return when {
                caps.contains("SAE") -> "WPA3"
                caps.contains("WPA2") || caps.contains("RSN") -> "WPA2"
                caps.contains("WPA") -> "WPA"
                caps.contains("WEP") -> "WEP"
                caps.contains("EAP") -> "EAP"
                else -> null
            }
        }
    }
}
