/*
 * Wraps the root of an included loading layout and finds its LoadingView once; FragmentWifiBinding
 * and FragmentWithdrawBinding create it from their loading_view_root include.
 */
package com.alnoren.quizgame.databinding

import android.view.View
import androidx.databinding.ViewDataBinding
import com.alnoren.quizgame.R
import com.alnoren.quizgame.view.LoadingView

/**
 * Binding of the layout_loading_view include (loading_view_root).
 */
class LayoutLoadingViewBinding private constructor(root: View) : ViewDataBinding(root) {

    val loadingView: LoadingView = root.findViewById(R.id.loading_view)

    companion object {
        @JvmStatic
        fun bind(view: View): LayoutLoadingViewBinding = LayoutLoadingViewBinding(view)
    }
}
