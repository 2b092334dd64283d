/*
 * Checks how BaseDialog reacts to taps: a tap inside its content leaves it shown, and a tap
 * outside dismisses it only while setCanceledOnTouchOutside is true.
 */
package com.alnoren.quizgame.dialog.view

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.alnoren.quizgame.common.dialog.BaseDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QuizDialogContainerTest {

    class TestDialog(activity: Activity) : BaseDialog<TestDialog>(activity, "test") {
        /**
         * A plain 200 by 200 view gives a known area to tap inside.
         */
        val content = View(activity).apply { layoutParams = ViewGroup.LayoutParams(200, 200) }

        init {
            setContentView(content)
        }
    }

    /**
     * Sends DOWN and then UP 50 ms later at one point to the decor view, then lets 1 s of looper
     * time pass so a dismissal can run.
     */
    private fun tap(dialog: TestDialog, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        val root = dialog.window!!.decorView
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun tapOutsideDismissesWhenAllowedAndInsideDoesNot() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = TestDialog(activity)
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        // The content's screen position; adding 100 on both axes lands at its centre.
        val at = IntArray(2).also { dialog.content.getLocationOnScreen(it) }

        tap(dialog, at[0] + 100f, at[1] + 100f)
        assertTrue(dialog.isShowing)
        dialog.setCanceledOnTouchOutside(false)
        // The point (1, 1) is used as a tap outside the content.
        tap(dialog, 1f, 1f)
        assertTrue(dialog.isShowing)
        dialog.setCanceledOnTouchOutside(true)
        tap(dialog, 1f, 1f)
        assertFalse(dialog.isShowing)
    }
}
