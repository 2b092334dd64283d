/*
 * Progress bar with a text label showing current over maximum progress.
 */
package com.alnoren.quizgame.function.main.view

import android.content.Context
import android.util.AttributeSet
import com.alnoren.quizgame.common.view.AbsProgressBarWithText

class TaskProgressBar : AbsProgressBarWithText {

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

  override fun formatProgress(curProgress: Int, maxProgress: Int): String {
    // For example, 3 of 5 shows "3/5"; no clamping is applied.
    return "$curProgress/$maxProgress"
  }

}
