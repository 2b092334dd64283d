package com.alnoren.quizgame.crash

import android.util.Log

/**
 * Records and logs uncaught exceptions and the crashes the statistics SDK reports.
 */
object CrashHandler {

    val instance: CrashHandler get() = this

    private const val TAG = "CrashHandler"
    private val records = mutableListOf<Throwable>()

    /** Records each uncaught exception, then lets the previous handler run. */
    fun init() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            log(e)
            previous?.uncaughtException(thread, e)
        }
    }

    @Synchronized
    fun log(e: Throwable) {
        // The SDK's reporter and this handler can both pass the same crash.
        if (records.any { it === e }) return
        records.add(e)
        Log.e(TAG, "crash #${records.size}", e)
    }
}
