/*
 * Shows the reward dialog for the current meal slot and lets the user claim it once. On creation
 * it refreshes MealsTaskManager, then reads its slot and claimed flag to pick the title and the
 * button's state. A tap sends claimActivity through GlobalPropertyViewModel, and only a granted
 * answer passes the configured coin amount to onCash and closes the dialog.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.meals.MealsTaskManager
import com.alnoren.quizgame.utils.ToastUtils

/**
 * Claims the current meal's coins: the server records the claim (activity 5, 6 or 7) and
 * [onCash] credits the coins.
 */
class ThreeMealsDialog(
    activity: Activity,
    serverUserId: String,
    entrance: String,
    from: String,
    private val onCash: (Int) -> Unit
) : BaseDialog<ThreeMealsDialog>(activity, entrance) {

    private val global = AppViewModelProvider.get(GlobalPropertyViewModel::class.java)
    /**
     * Read once when the dialog is built, so a missing config shows and credits 0 coins.
     */
    private val coin = global.bonusConfig.value?.threeMealsConfig?.coin ?: 0
    /**
     * Blocks a second claim while one request is pending; the claim callback clears it.
     */
    private var requesting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.task_reward_dialog)
        // Refresh first so that slot and claimed below describe the current time rather than a
        // stale reading.
        MealsTaskManager.refresh()
        val slot = MealsTaskManager.slot
        findViewById<TextView>(R.id.task_reward_title).setText(
            when (slot) {
                0 -> R.string.task_meals_breakfast
                1 -> R.string.task_meals_lunch
                2 -> R.string.task_meals_dinner
                else -> R.string.task_title_three_meals
            }
        )
        findViewById<TextView>(R.id.task_reward_amount).text = context.getString(R.string.task_reward_coin, coin)
        findViewById<TextView>(R.id.task_reward_btn).apply {
            when {
                // Slot -1 is checked before claimed, so outside meal time the button reads as not
                // yet, whatever the claim state.
                slot == -1 -> {
                    setText(R.string.task_meals_not_time)
                    isEnabled = false
                }
                MealsTaskManager.claimed -> {
                    setText(R.string.task_action_done)
                    isEnabled = false
                }
                else -> {
                    setText(R.string.task_claim)
                    setOnClickListener { claim(slot) }
                }
            }
        }
        findViewById<View>(R.id.task_reward_close).setOnClickListener { dismiss() }
    }

    private fun claim(slot: Int) {
        if (requesting) return
        requesting = true
        // The activity number is 5 plus the slot, e.g. lunch (slot 1) claims 6. The guard is
        // cleared on either answer, so a refused claim can be tried again.
        global.claimActivity(5 + slot) { granted ->
            requesting = false
            if (granted) {
                onCash(coin)
                ToastUtils.show(context.getString(R.string.task_reward_got, coin))
                dismiss()
            } else {
                ToastUtils.show(R.string.task_claim_failed)
            }
        }
    }
}
