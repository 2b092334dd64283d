package com.alnoren.quizgame.common.ad

/**
 * Hears every step of one ad request; module is the ad position.
 */
interface AdListener {
    fun onAdStart(module: Int, source: Int, channel: Int, extra: Int)
    fun onAdLoaded(module: Int, source: Int, channel: Int)
    fun onAdShown(module: Int, source: Int, channel: Int, extra: Int)
    fun onAdClicked(module: Int)
    fun onAdClosed(module: Int, source: Int, channel: Int, extra: Int)
    fun onVideoEnd(module: Int, source: Int, channel: Int)
}
