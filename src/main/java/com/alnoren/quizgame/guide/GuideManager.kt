package com.alnoren.quizgame.guide

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.utils.DensityUtils

/**
 * Shows a one-line guide tip (icon and text) at the top of the screen, above whatever is showing
 * there (e.g. a reward ad), without taking its touches, until dismissTip or until its screen goes
 * away.
 */
object GuideManager {

    val instance: GuideManager get() = this

    private var tip: Dialog? = null

    fun init(app: Application) {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(activity: Activity) {
                if (tip?.ownerActivity === activity) dismissTip()
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /**
     * Replaces any tip on screen. scene and serverUserId name the ad scene and user the tip is for.
     */
    fun showTip(scene: Int, tip: String, serverUserId: String, iconRes: Int) {
        dismissTip()
        val activity = ActivityTracker.currentActivity() ?: return
        val padding = DensityUtils.dp2px(activity, 12)
        val view = TextView(activity).apply {
            text = tip
            gravity = Gravity.CENTER_VERTICAL
            compoundDrawablePadding = padding
            setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
            setPadding(padding, padding, padding, padding)
            this.tag = "guide_tip_${scene}_$serverUserId"
        }
        this.tip = Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(view)
            setCancelable(false)
            window?.apply {
                setGravity(Gravity.TOP)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                addFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                )
            }
            show()
        }
    }

    fun dismissTip() {
        tip?.dismiss()
        tip = null
    }
}
