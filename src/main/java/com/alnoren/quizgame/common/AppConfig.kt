package com.alnoren.quizgame.common

/**
 * Fixed facts and feature switches of this build.
 */
object AppConfig {

    val instance: AppConfig get() = this

    /** Product id under which the statistics SDK files this app. */
    private const val PRODUCT_ID = 1

    val isAliPayEnabled = true

    fun isEarnEnabled(): Boolean = true

    fun isSplashAdEnabled(): Boolean = true

    fun getMainProcessName(): String = ActivityTracker.getApplication().packageName

    fun getProductId(): Int = PRODUCT_ID
}
