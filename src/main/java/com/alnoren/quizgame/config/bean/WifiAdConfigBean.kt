/*
 * Holds the Wi-Fi screens' ad switches from config 1136. parse overwrites only the fields whose
 * keys the server's data object carries, so a missing key keeps the value held before, which
 * starts at the defaults below.
 */
package com.alnoren.quizgame.config.bean

import org.json.JSONObject

/** Config 1136: the ad switches of the Wi-Fi screens. */
class WifiAdConfigBean(intervalMs: Long = 0L, callback: AdConfigBean.SyncScheduleCallback? = null) : AdConfigBean(intervalMs, callback) {

    /** 1 refuses every ad module. */
    var adBlocking: Int = 0
        private set
    /** 0 means ads may be claimed. */
    var status: Int = 0
        private set
    var isRedPacketEnabled: Boolean = true
        private set
    private var showWhenLimited = true
    private var adAllowed = true

    fun isShowWhenLimited(): Boolean = showWhenLimited

    fun canShowAd(): Boolean = adAllowed

    override fun parse(data: JSONObject) {
        adBlocking = data.optInt("adBlocking", adBlocking)
        status = data.optInt("status", status)
        isRedPacketEnabled = data.optBoolean("redPacketEnabled", isRedPacketEnabled)
        showWhenLimited = data.optBoolean("showWhenLimited", showWhenLimited)
        // The server key is "canShowAd", read back through canShowAd().
        adAllowed = data.optBoolean("canShowAd", adAllowed)
    }
}
