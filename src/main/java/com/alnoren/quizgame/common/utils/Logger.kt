/*
 * Each level method checks the flag set through setEnabled and only then passes the tag and
 * message on to android.util.Log.
 */
package com.alnoren.quizgame.common.utils

import android.util.Log

/**
 * The app's log, off unless enabled.
 */
object Logger {

    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun d(tag: String, msg: String) {
        if (enabled) Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        if (enabled) Log.i(tag, msg)
    }

    fun w(tag: String, msg: String) {
        if (enabled) Log.w(tag, msg)
    }
}
