package com.alnoren.quizgame.function.autolaunch

import com.alnoren.quizgame.common.utils.Logger

/**
 * Start of the auto-launch entry (MainActivity's entrance 6). Started once per process; nothing
 * in the app asks more of it.
 */
object AutoLaunchManager {

    val instance: AutoLaunchManager get() = this

    private var started = false

    fun start() {
        if (started) return
        started = true
        Logger.i("AutoLaunchManager", "started")
    }
}
