/*
 * Looks up the splash layout's views once, at construction, and exposes them as fields. Clicks on
 * the agree, cancel and skip views go to a SplashFragment.SplashClickHandler through setHandler. A
 * binding is made either by inflate, which builds the view from R.layout.fragment_splash, or by
 * bind over a view that already holds that layout.
 */
package com.alnoren.quizgame.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.airbnb.lottie.LottieAnimationView
import com.alnoren.quizgame.R
import com.alnoren.quizgame.function.splash.SplashFragment

/**
 * Binding of fragment_splash; the handler gets the agree, disagree and skip clicks.
 */
class FragmentSplashBinding private constructor(root: View) : ViewDataBinding(root) {

    val animView: LottieAnimationView = root.findViewById(R.id.anim_view)
    val viewBg: View = root.findViewById(R.id.view_bg)
    val progressBar: ProgressBar = root.findViewById(R.id.progress_bar)
    val flTips: FrameLayout = root.findViewById(R.id.fl_tips)
    val tvTipsDialogTitle: TextView = root.findViewById(R.id.tv_tips_dialog_title)
    val tvTipsDialogDesc: TextView = root.findViewById(R.id.tv_tips_dialog_desc)
    val tvTipsCancel: TextView = root.findViewById(R.id.tv_tips_cancel)
    val splashContainer: FrameLayout = root.findViewById(R.id.splash_container)
    val tvSkip: TextView = root.findViewById(R.id.tv_skip)
    private val tvTipsAgree: View = root.findViewById(R.id.tv_tips_agree)

    /**
     * Each call replaces the three click listeners; with a null handler the views still take
     * clicks but call nothing.
     */
    fun setHandler(handler: SplashFragment.SplashClickHandler?) {
        tvTipsAgree.setOnClickListener { handler?.onAgreeClick() }
        tvTipsCancel.setOnClickListener { handler?.onDisagreeClick() }
        tvSkip.setOnClickListener { handler?.onSkipClick() }
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSplashBinding {
            // Inflated unattached and added by hand below, so with attachToParent false or a null
            // parent the view comes back without a parent.
            val root = inflater.inflate(R.layout.fragment_splash, parent, false)
            if (attachToParent) {
                parent?.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): FragmentSplashBinding = FragmentSplashBinding(view)
    }
}
