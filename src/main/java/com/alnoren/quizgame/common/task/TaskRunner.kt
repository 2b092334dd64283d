package com.alnoren.quizgame.common.task

import android.content.Context
import java.util.concurrent.Executors

/**
 * Runs tasks one after another on a background thread.
 */
object TaskRunner {

    private val executor = Executors.newSingleThreadExecutor()

    fun run(context: Context, task: DefaultTask) {
        executor.execute { task.run(context) }
    }
}
