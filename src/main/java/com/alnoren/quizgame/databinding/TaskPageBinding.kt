/*
 * Binds over a task_page view without looking up any child views; its only state is the
 * TaskPageView.ActionDelegate that setActionDelegate stores, each call replacing the last and null
 * clearing it.
 */
package com.alnoren.quizgame.databinding

import android.view.View
import androidx.databinding.ViewDataBinding
import com.alnoren.quizgame.function.main.view.TaskPageView

/**
 * Binding of task_page; the task rows call the action delegate themselves.
 */
class TaskPageBinding private constructor(root: View) : ViewDataBinding(root) {

    private var actionDelegate: TaskPageView.ActionDelegate? = null

    fun setActionDelegate(delegate: TaskPageView.ActionDelegate?) {
        actionDelegate = delegate
    }

    companion object {
        @JvmStatic
        fun bind(view: View): TaskPageBinding = TaskPageBinding(view)
    }
}
