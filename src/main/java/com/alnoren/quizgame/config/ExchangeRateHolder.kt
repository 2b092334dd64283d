package com.alnoren.quizgame.config

import com.alnoren.quizgame.config.bean.ConfigBean

/**
 * The coin exchange rate and the config switches, as config 875 holds them (stored or fetched).
 */
object ExchangeRateHolder {

    val instance: ExchangeRateHolder get() = this

    private val config: ConfigBean
        get() = ConfigManager.getConfigBean(875) as ConfigBean

    /** Reads the stored config, so the first readers see the last fetched values. */
    fun init() {
        config
    }

    /** Coins per 1 yuan. */
    val rate: Int
        get() = config.rate

    fun isEnabled(): Boolean = config.enabled

    fun isConfigEnabled(): Boolean = config.configEnabled

    fun isScheduleEnabled(): Boolean = config.scheduleEnabled
}
