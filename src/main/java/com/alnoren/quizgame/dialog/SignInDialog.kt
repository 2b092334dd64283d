/*
 * Lists the week's sign-in days with their coins. When today is not yet signed, it sends a type 1
 * sign-in request for today's configured coins through NetRequestManager. Which day is today, its
 * coin and whether it is signed are all fixed at construction from signInInfo. On success the
 * global sign-in info is reloaded, the credited coins are toasted and passed to onSignInSuccess,
 * and the dialog closes. On any failure it stays open, shows a toast and calls onSignInFailed, so
 * the user can tap again.
 */
package com.alnoren.quizgame.dialog

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.volley.VolleyError
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.http.ResponseCallback
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.net.NetRequestManager
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean.SignInInfoData
import com.alnoren.quizgame.net.bean.SignInRequestBean
import com.alnoren.quizgame.net.bean.SignInResponseBean
import com.alnoren.quizgame.utils.ToastUtils

/**
 * Daily sign-in: shows the week's seven days with their coins and signs today in on the server.
 * [onSignInSuccess] gets the coins credited; [onSignInFailed] the error code.
 */
class SignInDialog(
    activity: Activity,
    serverUserId: String,
    entrance: String,
    taskId: Int,
    private val signInInfo: SignInInfoData,
    private val onSignInSuccess: (Int) -> Unit,
    private val onSignInFailed: (Int) -> Unit
) : BaseDialog<SignInDialog>(activity, entrance) {

    /**
     * Only hadSigned equal to 1 counts as signed; being a val, it stays as read even after a
     * successful sign-in.
     */
    private val signed = signInInfo.hadSigned == 1

    // Today's day of the week: the last signed one, or the next when not yet signed
    private val today = if (signed) signInInfo.weekSignInDay else signInInfo.weekSignInDay + 1
    /**
     * Example: weekSignInDay 3 and not signed gives today 4, so this is the coin of the config
     * whose dayOrder is 4; when no config has that order the coin is 0.
     */
    private val todayCoin = signInInfo.signInConfigs.firstOrNull { it.dayOrder == today }?.coin ?: 0
    private var requesting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.task_sign_in_dialog)
        val days = findViewById<LinearLayout>(R.id.task_sign_in_days)
        for (config in signInInfo.signInConfigs.sortedBy { it.dayOrder }) {
            // Days up to weekSignInDay show as done and today is selected: with weekSignInDay 3
            // unsigned, days 1 to 3 are done and day 4 is selected; when signed, day 3 is both.
            val done = config.dayOrder <= signInInfo.weekSignInDay
            days.addView(TextView(context).apply {
                gravity = Gravity.CENTER
                text = context.getString(
                    if (done) R.string.task_sign_in_day_done else R.string.task_sign_in_day,
                    config.dayOrder, config.coin
                )
                isSelected = config.dayOrder == today
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        findViewById<TextView>(R.id.task_sign_in_btn).apply {
            if (signed) {
                setText(R.string.task_sign_in_signed)
                isEnabled = false
            } else {
                text = context.getString(R.string.task_sign_in_action, todayCoin)
                setOnClickListener { signIn() }
            }
        }
        findViewById<View>(R.id.task_sign_in_close).setOnClickListener { dismiss() }
    }

    private fun signIn() {
        // requesting blocks a second request while one is in flight; each of the three callbacks
        // clears it before doing anything else.
        if (requesting || signed) return
        requesting = true
        // Type 1 credits the day's whole configured coin, the amount shown
        val request = SignInRequestBean().apply {
            coin = todayCoin
            type = 1
        }
        NetRequestManager.instance.signIn(request, object : ResponseCallback<SignInResponseBean> {
            override fun onSuccess(response: SignInResponseBean) {
                requesting = false
                if (response.errorCode == 0) {
                    // Falls back to the requested coin when the response has no data.
                    val coins = response.data?.coin ?: todayCoin
                    // The fresh sign-in info marks the task done
                    AppViewModelProvider.get(GlobalPropertyViewModel::class.java).loadSignInInfo()
                    ToastUtils.show(context.getString(R.string.task_reward_got, coins))
                    onSignInSuccess(coins)
                    dismiss()
                } else {
                    fail(response.errorCode)
                }
            }

            override fun onError(error: VolleyError) {
                requesting = false
                // Network errors and cancellation both report -1, so onSignInFailed can tell them
                // apart from server error codes but not from each other.
                fail(-1)
            }

            override fun onCancel() {
                requesting = false
                fail(-1)
            }
        })
    }

    /**
     * Does not dismiss, and because requesting was already cleared, the button can send a new
     * request.
     */
    private fun fail(code: Int) {
        ToastUtils.show(R.string.task_sign_in_failed)
        onSignInFailed(code)
    }
}
