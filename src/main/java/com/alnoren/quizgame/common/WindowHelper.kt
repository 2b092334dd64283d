package com.alnoren.quizgame.common

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import com.alnoren.quizgame.common.utils.ScreenUtils
import java.lang.ref.WeakReference

/**
 * On notched screens the main activity draws under the status bar and into the cutout; the main
 * page pushes its header down by the status-bar height there. Applied once the window has focus,
 * when its insets are known.
 */
object WindowHelper {

    private var activityRef: WeakReference<Activity>? = null

    fun attach(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    @Suppress("DEPRECATION")
    fun onFocusChanged(hasFocus: Boolean) {
        val activity = activityRef?.get() ?: return
        if (!hasFocus || !ScreenUtils.hasNotch(activity)) return
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes = window.attributes.apply {
                layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    fun detach() {
        activityRef = null
    }
}
