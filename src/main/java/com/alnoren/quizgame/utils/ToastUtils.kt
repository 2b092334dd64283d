/*
 * Shows short toasts with the tracked context and runs Runnables on the main thread after a delay.
 * isFastClick holds a timestamp across calls to throttle taps.
 */
package com.alnoren.quizgame.utils

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.Toast
import com.alnoren.quizgame.common.ActivityTracker

/**
 * Toasts and main-thread delays.
 */
object ToastUtils {

    private const val FAST_CLICK_MS = 500L

    /**
     * Bound to the main looper, so posted Runnables run on the main thread whichever thread posts
     * them.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Starts at -FAST_CLICK_MS so the first call goes through even when elapsedRealtime is still
     * below 500.
     */
    private var lastClickTime = -FAST_CLICK_MS

    fun show(resId: Int) {
        show(ActivityTracker.getContext().getString(resId))
    }

    fun show(text: String) {
        Toast.makeText(ActivityTracker.getContext(), text, Toast.LENGTH_SHORT).show()
    }

    fun postDelayed(delayMs: Long, r: Runnable) {
        handler.postDelayed(r, delayMs)
    }

    fun removeCallbacks(r: Runnable) {
        handler.removeCallbacks(r)
    }

    /**
     * True when called again within FAST_CLICK_MS of the last click that went through.
     */
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // Example: an accepted click at 1000 and a new one at 1300 gives 300 < 500, so it is
        // refused. A refused click leaves lastClickTime alone, so the next click counts from 1000.
        if (now - lastClickTime < FAST_CLICK_MS) {
            return true
        }
        lastClickTime = now
        return false
    }
}
