package com.alnoren.quizgame.config.bean

import org.json.JSONObject

/** Config 875: the coin exchange rate and the app's config switches (read by ExchangeRateHolder). */
class ConfigBean(intervalMs: Long = 0L, callback: AdConfigBean.SyncScheduleCallback? = null) : AdConfigBean(intervalMs, callback) {

    /** Coins per 1 yuan. */
    var rate: Int = 10000
        private set
    var enabled: Boolean = true
        private set
    var configEnabled: Boolean = true
        private set
    var scheduleEnabled: Boolean = true
        private set

    override fun parse(data: JSONObject) {
        rate = data.optInt("rate", rate)
        enabled = data.optBoolean("enabled", enabled)
        configEnabled = data.optBoolean("configEnabled", configEnabled)
        scheduleEnabled = data.optBoolean("scheduleEnabled", scheduleEnabled)
    }
}
