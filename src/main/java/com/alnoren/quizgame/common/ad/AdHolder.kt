package com.alnoren.quizgame.common.ad

/**
 * The ad loaded for a position (info is null when none was) and the screen's listener for it.
 */
class AdHolder(val info: AdInfo?, private val desiredHeight: Int = 0) {

    internal var adapter: AdListenerAdapter? = null
        private set

    fun getAd(): AdInfo? = info

    fun getDesiredHeight(): Int = desiredHeight

    fun setListener(listener: AdListenerAdapter) {
        adapter = listener
    }

    open class AdListenerAdapter {
        open fun onAdShow() {}
        open fun onAdFinish() {}
        open fun onAdReward() {}
        open fun onAdClosed() {}
    }
}
