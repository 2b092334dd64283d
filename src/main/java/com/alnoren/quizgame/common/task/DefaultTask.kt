package com.alnoren.quizgame.common.task

import android.content.Context
import com.alnoren.quizgame.common.pref.PrefsHolder

/**
 * The start-up background task: reads the app's preferences in once, so later reads on the main
 * thread do not wait for the disk.
 */
open class DefaultTask {
    open fun run(context: Context) {
        PrefsHolder.instance.get("", false)
    }
}
