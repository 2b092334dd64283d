/*
 * Builds its layout in init. On creation it fills the amount line with the cash text
 * WithdrawViewModel formats for the coins, plus the coin count itself. The OK button only
 * dismisses.
 */
package com.alnoren.quizgame.function.newuser.envelope

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel

/** Shows what the "claim again" reward gave: [amount] coins and their cash value. */
class NewUserEnvelopeResultDialog(activity: Activity, tag: String,
        @Suppress("UNUSED_PARAMETER") serverUserId: String, private val amount: Int) :
        BaseDialog<NewUserEnvelopeResultDialog>(activity, tag) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.newuser_envelope_result_dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // formatCash turns the coin count into the cash text; the string takes the cash first and
        // the coins second.
        val cash = AppViewModelProvider.get(WithdrawViewModel::class.java).formatCash(amount)
        findViewById<TextView>(R.id.newuser_envelope_result_amount).text =
                context.getString(R.string.newuser_envelope_result_amount, cash, amount)
        findViewById<View>(R.id.newuser_envelope_result_ok).setOnClickListener { dismiss() }
    }
}
