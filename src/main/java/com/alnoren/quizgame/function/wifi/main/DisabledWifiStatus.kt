/*
 * Status panel settings for Wi-Fi switched off: a full, clickable panel with a turn-on button
 * label and no empty-list text. As a single object, it reads its strings from the tracked context
 * on each call rather than holding them.
 */
package com.alnoren.quizgame.function.wifi.main

import com.alnoren.quizgame.common.ActivityTracker
import com.xtwxgr.accomwifiwizard.R

/**
 * Wi-Fi is turned off; the button turns it on.
 */
object DisabledWifiStatus : WifiStatusConfig {
    override fun isCompact(): Boolean = false
    override fun isClickable(): Boolean = true
    override fun isLoading(): Boolean = false
    override fun getIconRes(): Int = R.drawable.wifi_ic_status_disabled
    override fun getTitleText(): String = ActivityTracker.getContext().getString(R.string.wifi_status_disabled)
    override fun getInfoText(): String = ActivityTracker.getContext().getString(R.string.wifi_info_disabled)
    override fun getButtonText(): String = ActivityTracker.getContext().getString(R.string.wifi_turn_on)
    override fun getEmptyText(): String = ""
}
