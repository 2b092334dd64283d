package com.alnoren.quizgame.common.ad

/**
 * Hears every step of one ad request; module is the ad position.
 */
interface AdListener {
    fun onAdStart(module: Int, source: Int, channel: Int, extra: Int)
    fun onAdLoaded(module: Int, source: Int, channel: Int)
    fun onAdFinish(module: Int, source: Int, channel: Int, extra: Int)
    fun onAdShow(module: Int)
    fun onAdReward(module: Int, source: Int, channel: Int, extra: Int)
    fun onAdDuration(module: Int, source: Int, channel: Int)
}
