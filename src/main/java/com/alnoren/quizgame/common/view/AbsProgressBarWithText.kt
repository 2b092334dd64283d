/*
 * Lets ProgressBar draw the bar first, then paints formatProgress's text centered over it.
 */
package com.alnoren.quizgame.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ProgressBar

/**
 * A horizontal progress bar that draws its progress as text in the middle; subclasses say how
 * the text reads.
 */
abstract class AbsProgressBarWithText : ProgressBar {

    /**
     * White text centered on its x. The 10sp size is converted to pixels with the view's display
     * metrics.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, resources.displayMetrics)
    }

    constructor(context: Context) : this(context, null)
    /**
     * Without an explicit style, the platform horizontal style is used so the bar draws as a strip
     * rather than a spinner.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.progressBarStyleHorizontal)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    abstract fun formatProgress(curProgress: Int, maxProgress: Int): String

    /**
     * Takes the view's lock, as ProgressBar's synchronized setters do, so progress and max are
     * read together.
     */
    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val text = formatProgress(progress, max)
        // This is the baseline that centers the glyphs vertically, and ascent is negative. For
        // example, with ascent -10 and descent 3 on a 40px-high view, y = 20 - (-7)/2 = 23.5.
        val y = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f
        canvas.drawText(text, width / 2f, y, textPaint)
    }
}
