/*
 * Shows a reward dialog for an envelope's coins and claims them through FloatEnvelopeManager when
 * the open button is tapped: openEnvelope for a given envelope, openNewUserEnvelope otherwise. The
 * amount is fixed when the dialog is constructed. The views are set up in onCreate, so they exist
 * only once the dialog is shown. Every open ends in dismissal, and the callback hears only of a
 * successful claim.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.function.envelope.Envelope
import com.alnoren.quizgame.function.envelope.FloatEnvelopeManager
import com.alnoren.quizgame.utils.ToastUtils

/**
 * The red packet of a full floating envelope ([envelope]) or, with none, of the new-user
 * envelope. Opening it claims the coins through FloatEnvelopeManager.
 */
class CommonRedPackageDialog(
    activity: Activity,
    entrance: String,
    private val callback: Callback,
    private val envelope: Envelope? = null
) : BaseDialog<CommonRedPackageDialog>(activity, entrance) {

    interface Callback {
        fun onOpened(coins: Int) {}
    }

    /**
     * Read once; the same number is shown, toasted and passed to onOpened.
     */
    private val amount = envelope?.amount ?: FloatEnvelopeManager.newUserBonus

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.task_reward_dialog)
        findViewById<TextView>(R.id.task_reward_title).setText(
            if (envelope == null) R.string.envelope_new_user_title else R.string.envelope_title
        )
        findViewById<TextView>(R.id.task_reward_amount).text =
            context.getString(R.string.task_reward_coin, amount)
        findViewById<TextView>(R.id.task_reward_btn).apply {
            setText(R.string.envelope_open)
            setOnClickListener { open() }
        }
        findViewById<View>(R.id.task_reward_close).setOnClickListener { dismiss() }
    }

    private fun open() {
        val opened = if (envelope != null) {
            FloatEnvelopeManager.openEnvelope(envelope)
        } else {
            FloatEnvelopeManager.openNewUserEnvelope()
        }
        if (opened) {
            ToastUtils.show(context.getString(R.string.task_reward_got, amount))
            callback.onOpened(amount)
        } else {
            ToastUtils.show(R.string.envelope_open_failed)
        }
        // Dismissed after a failure too, so a failed claim is not retried from this dialog.
        dismiss()
    }
}
