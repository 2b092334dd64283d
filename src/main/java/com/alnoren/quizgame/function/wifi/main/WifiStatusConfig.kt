package com.alnoren.quizgame.function.wifi.main

import com.alnoren.quizgame.utils.WifiUtil

/**
 * What the status panel shows for one Wi-Fi state.
 */
interface WifiStatusConfig {
    fun isCompact(): Boolean
    fun isClickable(): Boolean
    fun isLoading(): Boolean
    fun getIconRes(): Int
    fun getTitleText(): String
    fun getInfoText(): String
    fun getButtonText(): String
    fun getEmptyText(): String

    // Any network up, Wi-Fi or mobile, whatever the panel shows
    fun isNetworkAvailable(): Boolean = WifiUtil.isWifi || WifiUtil.isMobile
}
