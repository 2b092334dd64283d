/*
 * Robolectric test of the withdraw page reached from the main screen, run against the server
 * started once for the class. The server balance is first raised to 12000, and the test waits
 * until the local balance shows it too. It then picks withdraw items and submits them. With no
 * account bound, the bind dialog appears. With too few coins, the limit dialog says so. For 1
 * yuan, a phone number and its SMS code are confirmed before the withdrawal goes through.
 */
package com.alnoren.quizgame.function.withdraw

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.AppHost
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.http.ResponseCallback
import com.alnoren.quizgame.dialog.BindAliPayDialog
import com.alnoren.quizgame.dialog.WithdrawLimitDialog
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.net.NetRequestManager
import com.alnoren.quizgame.net.bean.CoinOptRequestBean
import com.alnoren.quizgame.net.bean.CoinOptResponseBean
import com.alnoren.quizgame.server.StandInServer
import com.android.volley.VolleyError
import com.xtwxgr.accomwifiwizard.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WithdrawFragmentTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = AppHost.startServer()
    }

    /**
     * getShownDialogs also keeps dialogs that were later dismissed, so only the ones still on
     * screen are kept.
     */
    private fun shown() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /**
     * Reads the text and then dismisses the dialog, so the next single() finds only the new limit
     * dialog.
     */
    private fun limitDialogText(id: Int): String {
        val dialog = shown().filterIsInstance<WithdrawLimitDialog>().single()
        return dialog.findViewById<TextView>(id).text.toString().also { dialog.dismiss() }
    }

    @Test
    fun pageFromMainOffersItemsAtOnceThenBindsAndWithdraws() {
        AppHost.connectWifi()
        val a = AppHost.launchMain().get()
        // The user has earned 12000 coins
        val users = AppViewModelProvider.get(UserViewModel::class.java)
        var earned = false
        // Adds the difference, so the balance lands on exactly 12000; from 300 the request adds
        // 11700.
        NetRequestManager.instance.getCoinOpt(CoinOptRequestBean().apply { amount = 12000 - AppHost.serverCoins() },
            object : ResponseCallback<CoinOptResponseBean> {
                override fun onSuccess(response: CoinOptResponseBean) {
                    earned = true
                }

                // Errors are ignored, so a failed request shows up as a timeout in the wait below.
                override fun onError(error: VolleyError) {}
            })
        AppHost.waitFor { earned }
        // The refresh pulls the new server balance into the local user.
        users.refresh(false, users.userInfo.value)
        AppHost.waitFor { users.userInfo.value!!.coinInfoData.value?.existingCoin == 12000 }

        a.findViewById<View>(R.id.total_coin_view).performClick()
        // The safe call turns a missing view into the text "null" rather than throwing, so the
        // wait simply goes on.
        fun gold() = a.findViewById<TextView>(R.id.tv_gold)?.text.toString()
        AppHost.waitFor { gold() == "12000" }
        // Waits for the four items, selects the one at the given position and submits.
        fun pick(position: Int) {
            val list = a.findViewById<RecyclerView>(R.id.recycler_view)
            AppHost.waitFor { list.childCount == 4 }
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            a.findViewById<View>(R.id.tv_submit).performClick()
        }

        // No account bound: the bind dialog
        pick(0)
        AppHost.waitFor { shown().any { it is BindAliPayDialog } }
        shown().forEach { it.dismiss() }
        // Selecting the payment type card is the step this test takes after the bind dialog.
        a.findViewById<View>(R.id.cv_ali_pay_type).performClick()
        AppHost.waitFor { a.findViewById<View>(R.id.cv_ali_pay_type).isSelected }

        // 5 yuan is 50000 coins
        pick(2)
        AppHost.waitFor { shown().any { it is WithdrawLimitDialog } }
        // 12000 coins fall short of the 50000 that item needs.
        assertEquals(a.getString(R.string.gold_inadequate_tips), limitDialogText(R.id.dialog_limit_message))

        // 1 yuan: first the phone, with the code that the user got by SMS
        pick(1)
        AppHost.waitFor { a.findViewById<View>(R.id.withdraw_phone_number) != null }
        a.findViewById<EditText>(R.id.withdraw_phone_number).setText("13800000000")
        a.findViewById<View>(R.id.withdraw_phone_get_code).performClick()
        // Waits until the server has stored a code for that number.
        AppHost.waitFor { StandInServer.smsCode("13800000000") != null }
        val code = a.findViewById<EditText>(R.id.withdraw_phone_code)
        // The code field is not filled in for the user.
        assertEquals("", code.text.toString())
        code.setText(StandInServer.smsCode("13800000000"))
        a.findViewById<View>(R.id.withdraw_phone_confirm).performClick()

        // Back on the page the withdrawal goes on
        AppHost.waitFor { shown().any { it is WithdrawLimitDialog } }
        assertEquals(a.getString(R.string.withdraw_request_success), limitDialogText(R.id.dialog_limit_title))
        // 12000 − 10000 = 2000, so the 1 yuan item took 10000 coins.
        assertEquals(2000, AppHost.serverCoins())
        assertEquals("2000", gold())
    }
}
