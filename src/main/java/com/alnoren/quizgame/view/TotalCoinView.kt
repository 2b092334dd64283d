/*
 * Shows a coin count through the label_total_coins format string; setCoin stores the count and
 * redraws the text.
 */
package com.alnoren.quizgame.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.xtwxgr.accomwifiwizard.R

/**
 * The main screen's coin total (the withdraw entrance).
 */
class TotalCoinView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var coin = 0

    init {
        // Shows 0 coins until setCoin is called.
        refresh()
    }

    fun setCoin(coins: Int) {
        coin = coins
        refresh()
    }

    fun refresh() {
        // Re-reads the string each time, so calling refresh also picks up a changed configuration.
        text = context.getString(R.string.label_total_coins, coin)
    }
}
