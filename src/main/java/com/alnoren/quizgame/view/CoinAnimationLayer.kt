package com.alnoren.quizgame.view

import com.alnoren.quizgame.common.utils.Logger

/**
 * The layer that coin animations fly over. It holds no state of its own yet: the coin flights are
 * drawn by CoinFlyAnimator on the page itself.
 */
object CoinAnimationLayer {

    fun init() {
        Logger.i("CoinAnimationLayer", "init")
    }
}
