/*
 * Wraps the root of the task-page container include and finds its TaskPageView once, at bind time;
 * FragmentWifiBinding creates it from the v_daily_task_container view it includes.
 */
package com.alnoren.quizgame.databinding

import android.view.View
import androidx.databinding.ViewDataBinding
import com.alnoren.quizgame.R
import com.alnoren.quizgame.function.main.view.TaskPageView

/**
 * Binding of the layout_task_page_container include (v_daily_task_container).
 */
class LayoutTaskPageContainerBinding private constructor(root: View) : ViewDataBinding(root) {

    val taskPageView: TaskPageView = root.findViewById(R.id.task_page_view)

    companion object {
        @JvmStatic
        fun bind(view: View): LayoutTaskPageContainerBinding = LayoutTaskPageContainerBinding(view)
    }
}
