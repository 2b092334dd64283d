/*
 * Gate for dialog ads: checkDialogShow returns early when the dialog's activity is finishing or
 * the app is not in the foreground.
 */
package com.alnoren.quizgame.ad

import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.common.dialog.BaseDialog

object DialogAdGate {

    private var lastState = -1

    fun checkDialogShow(dialog: BaseDialog<*>, serverUserId: String) {
        val activity = dialog.activity
        if (activity.isFinishing || !ActivityTracker.status.isForeground) {
            return
        }
    }
}
