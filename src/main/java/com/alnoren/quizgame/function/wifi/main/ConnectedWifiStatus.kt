/*
 * Status panel settings for a connected Wi-Fi: a compact panel that can't be clicked and has no
 * button text. Its title is the SSID it was built with, and it gives the scan-empty text for when
 * the list has no networks.
 */
package com.alnoren.quizgame.function.wifi.main

import com.alnoren.quizgame.common.ActivityTracker
import com.xtwxgr.accomwifiwizard.R

/**
 * Connected to [ssid]: the compact panel names it and the scan list shows.
 */
class ConnectedWifiStatus(private val ssid: String) : WifiStatusConfig {
    override fun isCompact(): Boolean = true
    override fun isClickable(): Boolean = false
    override fun isLoading(): Boolean = false
    override fun getIconRes(): Int = R.drawable.wifi_ic_status_connected
    override fun getTitleText(): String = ssid
    override fun getInfoText(): String = ActivityTracker.getContext().getString(R.string.wifi_info_connected)
    override fun getButtonText(): String = ""
    override fun getEmptyText(): String = ActivityTracker.getContext().getString(R.string.wifi_scan_empty)
}
