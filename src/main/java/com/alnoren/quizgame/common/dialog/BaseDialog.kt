package com.alnoren.quizgame.common.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.alnoren.quizgame.R
import com.alnoren.quizgame.dialog.view.QuizDialogContainer

/**
 * Base of the app's dialogs: a full-screen translucent window whose content sits in the
 * quiz_dialog_compose child of a QuizDialogContainer, so a tap outside the content dismisses the
 * dialog when allowed. It is also a LifecycleOwner (resumed while showing).
 */
abstract class BaseDialog<T : BaseDialog<T>>(val activity: Activity, val tag: String) :
        Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar), LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)
    private var container: QuizDialogContainer? = null
    private var cancelable = true
    private var cancelOnTouchOutside = true
    private var canceled = false
    private var onDismiss: ((DialogInterface?, Int) -> Unit)? = null

    init {
        // The Int handed to the dismiss callback is 1 when the dialog was canceled, else 0.
        setOnDismissListener { onDismiss?.invoke(it, if (canceled) 1 else 0) }
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun setContentView(layoutResID: Int) {
        val compose = ensureContainer()
        setContentView(layoutInflater.inflate(layoutResID, compose, false))
    }

    override fun setContentView(view: View) {
        val compose = ensureContainer()
        val lp = ConstraintLayout.LayoutParams(view.layoutParams
                ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        compose.removeAllViews()
        compose.addView(view, lp)
        super.setContentView(container!!)
    }

    private fun ensureContainer(): ConstraintLayout {
        val host = container ?: (layoutInflater.inflate(R.layout.quiz_dialog_container, null) as QuizDialogContainer).also {
            it.dialog = this
            container = it
            updateTouchOutside()
        }
        return host.findViewById(R.id.quiz_dialog_compose)
    }

    private fun updateTouchOutside() {
        container?.dismissDialogAfterTouchingOut = cancelable && cancelOnTouchOutside
    }

    override fun setCancelable(flag: Boolean) {
        super.setCancelable(flag)
        cancelable = flag
        updateTouchOutside()
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
        cancelOnTouchOutside = cancel
        updateTouchOutside()
    }

    /** Screen location of [view], in the same space as MotionEvent.rawX/rawY. */
    fun getViewLocation(view: View, out: IntArray) {
        view.getLocationOnScreen(out)
    }

    /** The callback runs after every dismissal; its Int is 1 when the dialog was canceled. */
    @Suppress("UNCHECKED_CAST")
    fun setOnDismiss(cb: (DialogInterface?, Int) -> Unit): T {
        onDismiss = cb
        return this as T
    }

    /** Hands the dismiss callback on to [next]: it runs when [next] is dismissed, not this. */
    fun handOnDismiss(next: BaseDialog<*>) {
        next.onDismiss = onDismiss
        onDismiss = null
    }

    /** Shows the dialog unless its activity is going away. */
    fun showDialog() {
        if (!activity.isFinishing && !activity.isDestroyed) {
            show()
        }
    }

    /** Whether back dismisses the dialog even when it is not cancelable. */
    open fun isCancelableOnBack(): Boolean = false

    /** Whether the dialog's lifecycle ends (observers dropped) when it is dismissed. */
    open fun shouldFinishOnDismiss(): Boolean = false

    override fun onBackPressed() {
        if (isCancelableOnBack()) {
            dismiss()
        } else {
            super.onBackPressed()
        }
    }

    override fun cancel() {
        canceled = true
        super.cancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        canceled = false
        DialogStack.add(this)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onStop() {
        super.onStop()
        DialogStack.remove(this)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        if (shouldFinishOnDismiss()) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        }
    }
}
