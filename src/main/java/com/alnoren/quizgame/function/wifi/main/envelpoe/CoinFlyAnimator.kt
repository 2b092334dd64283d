/*
 * Plays a coin animation from one ValueAnimator whose fraction is split into stages: the coin
 * circles once, holds, slides toward a target view, then fades out. deliver() first ends any
 * running animation, resets the coin's visibility, alpha and translation, and records its start
 * position and width for the move stage. The delivering flag makes onDeliverDone fire once, on the
 * first frame of the fade stage; cancel() clears it so a stopped run does not report completion.
 */
package com.alnoren.quizgame.function.wifi.main.envelpoe

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.PointF
import android.view.View
import android.view.animation.LinearInterpolator
import com.alnoren.quizgame.utils.DensityUtils
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class CoinFlyAnimator {
    private val interpolator = LinearInterpolator()
    private var animator: ValueAnimator? = null

    private var delivering = false
    private val startPosition = PointF()
    private var coinWidth = 0

    fun cancel() {
        // A cancelled run's onDeliverDone must not fire when a later deliver() ends it.
        delivering = false
        animator?.cancel()
    }

    fun finish() {
        animator?.end()
    }

    fun deliver(coinView: View, rpView: View, duration: Long, onDeliverDone: () -> Unit) {
        finish()
        coinView.visibility = View.VISIBLE
        coinView.alpha = 1f
        coinView.translationX = 0f
        coinView.translationY = 0f
        coinWidth = coinView.width
        startPosition.set(coinView.x, coinView.y)

        // Fractions of the whole run: orbit, hold, move to the target, then fade out for the last 200ms
        val fadeOutDuration = 200f / duration
        val moveDuration = 1f - fadeOutDuration

        // For duration 1000: fade is 0.2, move ends at 0.8, the orbit ends at 0.1 + 0.48 = 0.58
        // and starts holding at 0.38, so the stages are orbit 0..0.38, hold 0.38..0.58, move
        // 0.58..0.8 and fade 0.8..1; the hold always lasts the same 200ms as the fade.
        val orbitEndPosition = fadeOutDuration / 2 + 0.6f * moveDuration
        val orbitStartPosition = orbitEndPosition - fadeOutDuration

        animator = ObjectAnimator.ofInt(0, 1).apply {
            delivering = true

            interpolator = this@CoinFlyAnimator.interpolator
            addUpdateListener { animation ->
                val position = animation.animatedFraction
                // The ranges share their end points, and when takes the first match, so a boundary
                // fraction belongs to the earlier stage.
                when {
                    position in 0f..orbitStartPosition -> {
                        orbitTo(position / orbitStartPosition, coinView)
                    }

                    position in orbitStartPosition..orbitEndPosition -> {
                        orbitTo(1f, coinView)
                    }

                    position in orbitEndPosition..moveDuration -> {
                        moveToTarget(
                            (position - orbitEndPosition) / (moveDuration - orbitEndPosition),
                            coinView,
                            rpView
                        )
                    }

                    position in moveDuration..1f -> {
                        if (delivering) {
                            delivering = false
                            onDeliverDone()
                        }
                        fadeOut((position - moveDuration) / (1f - moveDuration), coinView)
                    }
                }
            }
            this.duration = duration
            start()
        }
    }

    /**
     * One full turn for position 0 to 1: x = R·sin θ and y = R·(1 − cos θ), since cos(θ − π) =
     * −cos θ, so the coin starts and ends at its rest point, reaches (R, R) at 0.25 and (0, 2R) at
     * 0.5.
     */
    private fun orbitTo(position: Float, view: View) {
        val value = 2.0 * position * PI
        view.translationX = (ORBIT_RADIUS * sin(value)).toFloat()
        view.translationY = ((cos(value - PI) + 1.0) * ORBIT_RADIUS).toFloat()
    }

    private fun moveToTarget(position: Float, view: View, rpView: View) {
        val centerX =
            rpView.x + (rpView.width - coinWidth) / 2 - startPosition.x
        // The vertical factor is 3p − 2·sin(pπ/2): 0 at p = 0, about 0.09 at p = 0.5 and 1 at p =
        // 1, so the coin lags vertically and then catches up, while x moves linearly to the
        // target's centred left edge.
        val bounceScale = 2 * (sin(position * (PI / 2)).toFloat() - position)
        view.translationX = (centerX * position)
        view.translationY = ((rpView.y - startPosition.y) * (position - bounceScale))
    }

    private fun fadeOut(position: Float, view: View) {
        view.alpha = 1f - position
    }

    companion object {

        private val ORBIT_SIZE = DensityUtils.dp2px(180)
        private val COIN_SIZE = DensityUtils.dp2px(22)

        /**
         * Half of the orbit size less half the coin size.
         */
        private val ORBIT_RADIUS = (ORBIT_SIZE - COIN_SIZE / 2) / 2
    }
}
