/*
 * Converts dp to pixels with the display density, rounding to the nearest pixel.
 */
package com.alnoren.quizgame.utils

import android.content.Context
import android.content.res.Resources

object DensityUtils {

    fun dp2px(dp: Int): Int = toPx(Resources.getSystem(), dp)

    fun dp2px(context: Context, dp: Int): Int = toPx(context.resources, dp)

    /**
     * Adds 0.5 before truncating: 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
     */
    private fun toPx(res: Resources, dp: Int): Int = (dp * res.displayMetrics.density + 0.5f).toInt()
}
