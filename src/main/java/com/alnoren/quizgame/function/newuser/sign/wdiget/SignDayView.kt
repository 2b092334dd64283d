/*
 * A vertical, centred pair of text views shows one sign-in day's label and coin amount, and
 * setState restyles both for the day's state.
 */
package com.alnoren.quizgame.function.newuser.sign.wdiget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.alnoren.quizgame.R

/**
 * One day of the seven-day sign-in: a label and its coins.
 * States: 0 today, not signed yet, 1 today, signed, 2 a past signed day, 3 a day ahead.
 */
class SignDayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    private val dayText = TextView(context)
    private val coinText = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        dayText.gravity = Gravity.CENTER
        coinText.gravity = Gravity.CENTER
        addView(dayText)
        addView(coinText)
    }

    fun setState(state: Int, index: Int, coin: Int) {
        dayText.text = when (state) {
            // States 0 and 1 share the today label, and a future day gets index + 1 in its format
            // string, so index 2 gives 3.
            0, 1 -> context.getString(R.string.newuser_sign_day_today)
            2 -> context.getString(R.string.newuser_sign_day_signed)
            else -> context.getString(R.string.newuser_sign_day, index + 1)
        }
        coinText.text = context.getString(R.string.newuser_sign_day_coin, coin)
        // Only today's cell (state 0 or 1) is selected and gets the tinted background; a past day
        // is drawn at half opacity, and a future day is fully opaque with no background.
        isSelected = state < 2
        alpha = if (state == 2) 0.5f else 1f
        setBackgroundColor(if (state < 2) 0xFFFFE0B2.toInt() else Color.TRANSPARENT)
    }
}
