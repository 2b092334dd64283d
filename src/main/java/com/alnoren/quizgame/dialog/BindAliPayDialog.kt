/*
 * Reuses the withdraw-limit dialog layout with an error icon and the bind-account title and
 * message, filled in as soon as the dialog is constructed. The close icon and the button become
 * visible only through withOnClose and withButton. Both return the dialog, so they can be chained
 * before show.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.dialog.BaseDialog

/** Tells the user to bind an Alipay or WeChat account before withdrawing. */
class BindAliPayDialog(activity: Activity, pageName: String) : BaseDialog<BindAliPayDialog>(activity, pageName) {

    /**
     * Setting the content in init, not onCreate, makes the views reachable by findViewById right
     * after construction, which the with calls rely on.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_withdraw_limit)
        findViewById<ImageView>(R.id.dialog_limit_icon).setImageResource(R.drawable.dialog_icon_error)
        findViewById<TextView>(R.id.dialog_limit_title).apply {
            setText(R.string.withdraw_bind_account_title)
            visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.dialog_limit_message).setText(R.string.withdraw_bind_account_desc)
    }

    fun withOnClose(onClose: (BindAliPayDialog) -> Unit): BindAliPayDialog {
        findViewById<ImageView>(R.id.dialog_limit_close).apply {
            visibility = View.VISIBLE
            setOnClickListener { onClose(this@BindAliPayDialog) }
        }
        return this
    }

    fun withButton(text: String, onClick: (BindAliPayDialog) -> Unit): BindAliPayDialog {
        findViewById<Button>(R.id.dialog_limit_button).apply {
            this.text = text
            visibility = View.VISIBLE
            setOnClickListener { onClick(this@BindAliPayDialog) }
        }
        return this
    }
}
