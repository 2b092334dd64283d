/*
 * Builds the withdraw page's result and limit dialog through chained with* calls. The layout is
 * set in init, so each builder can fill its views before the dialog is shown, and each returns the
 * dialog for the next call. The close button dismisses by default until withOnClose replaces its
 * listener.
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
 * The withdraw page's result / limit dialog: icon, optional title, message, optional button.
 * [showClose] shows the close button (which runs withOnClose's callback, or dismisses).
 */
class WithdrawLimitDialog(activity: Activity, showClose: Boolean, pageName: String) :
        BaseDialog<WithdrawLimitDialog>(activity, pageName) {

    /**
     * showClose only sets visibility; the close button gets its default dismiss listener either
     * way.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_withdraw_limit)
        findViewById<ImageView>(R.id.dialog_limit_close).apply {
            visibility = if (showClose) View.VISIBLE else View.GONE
            setOnClickListener { dismiss() }
        }
    }

    fun withIcon(resId: Int): WithdrawLimitDialog {
        findViewById<ImageView>(R.id.dialog_limit_icon).setImageResource(resId)
        return this
    }

    fun withTitle(text: String): WithdrawLimitDialog {
        findViewById<TextView>(R.id.dialog_limit_title).apply {
            this.text = text
            // The title is made visible only once a title is given.
            visibility = View.VISIBLE
        }
        return this
    }

    fun withMessage(text: String): WithdrawLimitDialog {
        findViewById<TextView>(R.id.dialog_limit_message).text = text
        return this
    }

    /** Runs when the dialog is canceled (back key). */
    fun withOnCancel(onCancel: (DialogInterface?, Int) -> Unit): WithdrawLimitDialog {
        // The int passed on is always 1.
        setOnCancelListener { onCancel(it, 1) }
        return this
    }

    fun withOnClose(onClose: (WithdrawLimitDialog) -> Unit): WithdrawLimitDialog {
        // This replaces the dismiss listener set in init, so onClose must dismiss the dialog
        // itself if the dialog should close.
        findViewById<ImageView>(R.id.dialog_limit_close).setOnClickListener { onClose(this) }
        return this
    }

    fun withButton(text: String, onClick: (WithdrawLimitDialog) -> Unit): WithdrawLimitDialog {
        findViewById<Button>(R.id.dialog_limit_button).apply {
            this.text = text
            visibility = View.VISIBLE
            // The callback gets the dialog rather than the button, so it can dismiss it.
            setOnClickListener { onClick(this@WithdrawLimitDialog) }
        }
        return this
    }
}
