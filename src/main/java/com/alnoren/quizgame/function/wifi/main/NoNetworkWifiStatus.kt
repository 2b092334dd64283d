/*
 * Supplies the fixed display settings for the no-network state: a full-size, clickable,
 * non-loading status with its own icon, title, info text and button label, and an empty
 * placeholder text. The three strings are read once through ActivityTracker's context on first
 * access to the object, so that context must be ready by then.
 */
package com.alnoren.quizgame.function.wifi.main

import com.alnoren.quizgame.common.ActivityTracker
import com.xtwxgr.accomwifiwizard.R

/**
 * 无Wifi连接
 */
object NoNetworkWifiStatus : WifiStatusConfig {
    // Texts are resolved once when the object is created
    private val titleText: String =
        ActivityTracker.getContext().getString(R.string.wifi_status_no_network)
    private val infoText: String =
        ActivityTracker.getContext().getString(R.string.wifi_info_no_network)
    private val buttonText: String =
        ActivityTracker.getContext().getString(R.string.go_connect)

    override fun isCompact(): Boolean = false

    override fun isClickable(): Boolean = true

    override fun isLoading(): Boolean = false

    override fun getIconRes(): Int {
        return R.drawable.icon_status_no_network
    }

    override fun getTitleText(): String {
        return titleText
    }

    override fun getInfoText(): String {
        return infoText
    }

    override fun getButtonText(): String {
        return buttonText
    }

    override fun getEmptyText(): String {
        return ""
    }
}
