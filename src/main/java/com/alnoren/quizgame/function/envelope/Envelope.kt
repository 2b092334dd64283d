package com.alnoren.quizgame.function.envelope

import com.alnoren.quizgame.utils.WifiUtil

/**
 * One floating envelope: it grows coin by coin up to its maximum, is available when full and
 * opens once. State 1 (normal, shown as the sign-in icon) and 2 (new user) make it a special
 * slot that shows an icon instead of coins and does not grow.
 */
class Envelope {

    private var opened = false
    private var state = -1

    // 当前金币数
    var coins = 0
        private set

    // 金币上限
    private var max = 0

    // 可领取的金额
    val amount: Int
        get() = coins

    val value: Int
        get() = coins

    val bounds: Int
        get() = max

    val isAvailable: Boolean
        get() = !opened && max > 0 && coins >= max

    // A special slot counts as used, so the manager never grows or opens it.
    val isOpened: Boolean
        get() = opened || isSpecial

    val isReady: Boolean
        get() = isAvailable && !isSpecial

    val isSpecial: Boolean
        get() = state == 1 || state == 2

    val envelopeType: Int
        get() = state

    // Time left until full at the current network's growth rate, e.g. "01:20".
    val countdownString: String
        get() {
            val step = FloatEnvelopeManager.stepCoin.coerceAtLeast(1)
            val target = if (max > 0) max else FloatEnvelopeManager.maxCoinPerPackage
            val left = (target - coins).coerceAtLeast(0)
            val interval = if (WifiUtil.isMobile && !WifiUtil.isWifi) {
                FloatEnvelopeManager.mobileInterval
            } else {
                FloatEnvelopeManager.wifiInterval
            }
            val seconds = (left + step - 1) / step * interval / 1000
            return String.format("%02d:%02d", seconds / 60, seconds % 60)
        }

    /**
     * Adds [step] coins, capped at [max]. Returns false when nothing was added (opened or full).
     */
    fun grow(step: Int, max: Int): Boolean {
        if (opened || step <= 0 || max <= 0) return false
        this.max = max
        if (coins >= max) return false
        coins = (coins + step).coerceAtMost(max)
        return true
    }

    fun open() {
        if (opened) return
        opened = true
        coins = 0
    }

    fun setState(state: Int) {
        this.state = state
    }
}
