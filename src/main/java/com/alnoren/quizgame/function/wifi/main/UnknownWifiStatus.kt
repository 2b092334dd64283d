/*
 * Status panel settings for when no location permission is granted: a full, clickable panel whose
 * button label asks for it. WifiModel sets the scan list empty in this state, and the panel gives
 * no empty-list text for it.
 */
package com.alnoren.quizgame.function.wifi.main

import com.alnoren.quizgame.common.ActivityTracker
import com.xtwxgr.accomwifiwizard.R

/**
 * Without the location permission the platform hides the networks; the button asks for it.
 */
object UnknownWifiStatus : WifiStatusConfig {
    override fun isCompact(): Boolean = false
    override fun isClickable(): Boolean = true
    override fun isLoading(): Boolean = false
    override fun getIconRes(): Int = R.drawable.wifi_ic_status_unknown
    override fun getTitleText(): String = ActivityTracker.getContext().getString(R.string.wifi_status_unknown)
    override fun getInfoText(): String = ActivityTracker.getContext().getString(R.string.wifi_info_unknown)
    override fun getButtonText(): String = ActivityTracker.getContext().getString(R.string.wifi_allow)
    override fun getEmptyText(): String = ""
}
