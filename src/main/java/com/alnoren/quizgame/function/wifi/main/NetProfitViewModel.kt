package com.alnoren.quizgame.function.wifi.main

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModel
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.exception.ApiException
import com.alnoren.quizgame.dialog.CommonRedPackageDialog
import com.alnoren.quizgame.function.coin.CoinOptViewModel
import com.alnoren.quizgame.function.envelope.FloatEnvelopeManager
import com.alnoren.quizgame.function.newuser.envelope.NewUserEnvelopeAgainDialog
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.user.UserViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The earning side of the main screen: crediting coins, the start-up dialog and the profit panel.
 */
class NetProfitViewModel : ViewModel() {

    private val userViewModel by lazy { AppViewModelProvider.get(UserViewModel::class.java) }
    private val coinOptViewModel by lazy { AppViewModelProvider.get(CoinOptViewModel::class.java) }

    /**
     * The first start-up dialog due: the new-user red packet while its bonus is unclaimed. Opened,
     * it leads to the claim-again dialog, and what was to follow the red packet follows that one.
     */
    fun showDialog(fragment: BaseAppFragment): BaseDialog<*>? {
        val activity = fragment.activity ?: return null
        if (FloatEnvelopeManager.newUserBonus <= 0) return null
        lateinit var dialog: CommonRedPackageDialog
        dialog = CommonRedPackageDialog(activity, fragment.getEntrance(), object : CommonRedPackageDialog.Callback {
            override fun onOpened(coins: Int) {
                val userId = userViewModel.userId ?: return
                val againBonus = getGlobalProperty().bonusConfig.value?.newUserExclusiveConfig?.againBonusCoin ?: 0
                val again = NewUserEnvelopeAgainDialog(activity, dialog.tag, userId, coins, againBonus, getCoinCount())
                dialog.handOnDismiss(again)
                again.show()
            }
        })
        return dialog
    }

    fun getGlobalProperty(): GlobalPropertyViewModel = AppViewModelProvider.get(GlobalPropertyViewModel::class.java)

    /**
     * Raises the local balance at once and grants the coins on the server.
     */
    fun cashIn(coins: Int, desc: String) {
        userViewModel.cashIn(coins)
        GlobalScope.launch(Dispatchers.Main) {
            try {
                coinOptViewModel.addCoin("coin", coins, desc)
            } catch (e: ApiException) {
                // The local balance stays; the next coin info load corrects it
            }
        }
    }

    /** The user's coins, -1 when not known yet. */
    fun getCoinCount(): Int = userViewModel.userInfo.value?.coinInfoData?.value?.existingCoin ?: -1

    /** Shows a panel with [title] and the [coin] reward on the current activity. */
    fun showDoubleProfit(coin: Int, title: String) {
        val activity = ActivityTracker.currentActivity() ?: return
        ProfitDialog(activity, title, coin).show()
    }

    private class ProfitDialog(activity: Activity, private val title: String, private val coin: Int) :
        BaseDialog<ProfitDialog>(activity, "profit") {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.task_reward_dialog)
            findViewById<TextView>(R.id.task_reward_title).text = title
            findViewById<TextView>(R.id.task_reward_amount).text = context.getString(R.string.task_reward_coin, coin)
            findViewById<TextView>(R.id.task_reward_btn).apply {
                setText(R.string.task_ok)
                setOnClickListener { dismiss() }
            }
            findViewById<View>(R.id.task_reward_close).setOnClickListener { dismiss() }
        }
    }
}
