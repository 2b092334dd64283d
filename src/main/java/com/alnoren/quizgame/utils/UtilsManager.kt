package com.alnoren.quizgame.utils

import android.content.Context
import com.alnoren.quizgame.common.utils.AppUtils
import com.alnoren.quizgame.common.utils.Logger

/**
 * Sets the helper utilities up for this build: the log is on in debug builds only.
 */
object UtilsManager {

    val instance: UtilsManager get() = this

    fun init(context: Context) {
        Logger.setEnabled(AppUtils.isDebugMode(context))
    }
}
