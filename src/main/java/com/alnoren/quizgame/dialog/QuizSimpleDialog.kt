/*
 * Wraps a private BaseDialog subclass whose layout is set in its init block, so every chained
 * setter can find and fill its view before show. Each setter writes straight into the dialog's
 * views and returns this wrapper. The close icon and the two buttons become visible only when
 * their setters run. Their clicks receive the wrapper, so a handler can call dismiss on it. show
 * and dismiss pass through to the hosted dialog.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.dialog.BaseDialog

/**
 * A simple image / title / message dialog with up to two buttons, set up by chained calls. It is
 * a builder over a BaseDialog (a Dialog can't return itself from setTitle).
 */
class QuizSimpleDialog(activity: Activity, @Suppress("UNUSED_PARAMETER") serverUserId: String, openFrom: String) {

    /**
     * Only a holder for the layout; the wrapper reaches its views through findViewById on it.
     */
    private class Host(activity: Activity, tag: String) : BaseDialog<Host>(activity, tag) {
        init {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_quiz_simple)
        }
    }

    private val dialog = Host(activity, openFrom)

    fun setImage(resId: Int): QuizSimpleDialog {
        dialog.findViewById<ImageView>(R.id.dialog_simple_image).setImageResource(resId)
        return this
    }

    fun setTitle(resId: Int): QuizSimpleDialog {
        dialog.findViewById<TextView>(R.id.dialog_simple_title).setText(resId)
        return this
    }

    fun setMessage(resId: Int): QuizSimpleDialog {
        dialog.findViewById<TextView>(R.id.dialog_simple_message).setText(resId)
        return this
    }

    fun withOnClose(onClose: (QuizSimpleDialog) -> Unit): QuizSimpleDialog {
        dialog.findViewById<ImageView>(R.id.dialog_simple_close).apply {
            visibility = View.VISIBLE
            setOnClickListener { onClose(this@QuizSimpleDialog) }
        }
        return this
    }

    fun setPositiveButton(resId: Int, onClick: (QuizSimpleDialog) -> Unit): QuizSimpleDialog {
        setButton(R.id.dialog_simple_positive, resId, onClick)
        return this
    }

    fun setNegativeButton(resId: Int, onClick: (QuizSimpleDialog) -> Unit): QuizSimpleDialog {
        setButton(R.id.dialog_simple_negative, resId, onClick)
        return this
    }

    /**
     * Shared by both button setters: it makes the button visible, sets its text from resId and
     * replaces its click listener, so calling a setter twice keeps only the last handler.
     */
    private fun setButton(id: Int, resId: Int, onClick: (QuizSimpleDialog) -> Unit) {
        dialog.findViewById<Button>(id).apply {
            visibility = View.VISIBLE
            setText(resId)
            setOnClickListener { onClick(this@QuizSimpleDialog) }
        }
    }

    /** Runs when the dialog is canceled (back key). */
    fun withOnCancel(onCancel: (DialogInterface?, Int) -> Unit): QuizSimpleDialog {
        // The second argument is always 1 here, whatever caused the cancel.
        dialog.setOnCancelListener { onCancel(it, 1) }
        return this
    }

    /** Runs after any dismissal. */
    fun setOnDismiss(onDismiss: (DialogInterface?, Int) -> Unit): QuizSimpleDialog {
        dialog.setOnDismiss(onDismiss)
        return this
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
