/*
 * create builds a Packet and sets whether an outside tap closes it. The Packet shows the coin
 * amount from the shared bonus config and, on the button tap, asks GlobalPropertyViewModel to
 * claim activity 2. On a grant it credits the coins locally through NetProfitViewModel, toasts the
 * amount and closes; on a refusal it only toasts and stays open, so the user can tap again.
 */
package com.alnoren.quizgame.function.redpacket

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.wifi.main.NetProfitViewModel
import com.alnoren.quizgame.utils.ToastUtils

/**
 * The daily red packet: the server records the claim (activity 2, limited per day) and its coins
 * are credited through NetProfitViewModel.
 */
class RedPacketDialog {

    /** [cancelable]: whether a tap outside closes it. */
    fun create(activity: Activity, entrance: String, cancelable: Boolean): Packet {
        return Packet(activity, entrance).apply { setCanceledOnTouchOutside(cancelable) }
    }

    class Packet(activity: Activity, entrance: String) : BaseDialog<Packet>(activity, entrance) {

        private val global = AppViewModelProvider.get(GlobalPropertyViewModel::class.java)
        /**
         * This is read once when the dialog is constructed, so if the bonus config has not arrived
         * yet, the dialog both shows and credits 0 coins.
         */
        private val coin = global.bonusConfig.value?.dailyRedPackageConfig?.coin ?: 0
        /**
         * This blocks repeated taps while a claim is in flight; the claim callback clears it on
         * both outcomes, so a failure allows another try.
         */
        private var requesting = false

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.task_reward_dialog)
            findViewById<TextView>(R.id.task_reward_title).setText(R.string.task_title_red_packet)
            findViewById<TextView>(R.id.task_reward_amount).text = context.getString(R.string.task_reward_coin, coin)
            findViewById<TextView>(R.id.task_reward_btn).apply {
                setText(R.string.envelope_open)
                setOnClickListener { claim() }
            }
            // Closing claims nothing, so the red packet task stays doable.
            findViewById<View>(R.id.task_reward_close).setOnClickListener { dismiss() }
        }

        private fun claim() {
            if (requesting) return
            requesting = true
            global.claimActivity(2) { granted ->
                requesting = false
                if (granted) {
                    AppViewModelProvider.get(NetProfitViewModel::class.java)
                        .cashIn(coin, context.getString(R.string.task_red_packet_cash_in_desc))
                    ToastUtils.show(context.getString(R.string.task_reward_got, coin))
                    dismiss()
                } else {
                    ToastUtils.show(R.string.task_claim_failed)
                }
            }
        }
    }
}
