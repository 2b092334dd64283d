/*
 * Fills seven day views from the sign-in info, then lets the user start a normal or double sign-in
 * through NewUserSignManager. The manager's signInViewModel reports the outcome as a one-shot
 * event. The dialog acts on that event only while its own request is pending, then shows the
 * follow-up dialogs and closes.
 */
package com.alnoren.quizgame.function.newuser.sign

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.lifecycle.Observer
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.RequestState
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.function.newuser.sign.wdiget.SignDayView
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.alnoren.quizgame.utils.ToastUtils

/**
 * The new user's seven-day sign-in: shows the days and signs today in, normal (a sixth of the
 * day's coins) or double (all of them), then shows the result (a normal one also the reward dialog).
 */
class NewUserSignInDialog(activity: Activity, entrance: String, private val userId: String,
        private val signInInfo: SignInInfoResponseBean.SignInInfoData) :
        BaseDialog<NewUserSignInDialog>(activity, entrance) {

    /**
     * True from a started request until its result arrives; it filters out sign events that this
     * dialog did not start.
     */
    private var signing = false

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.newuser_sign_in_dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val days = arrayOf<SignDayView>(findViewById(R.id.newuser_sign_day_1), findViewById(R.id.newuser_sign_day_2),
                findViewById(R.id.newuser_sign_day_3), findViewById(R.id.newuser_sign_day_4),
                findViewById(R.id.newuser_sign_day_5), findViewById(R.id.newuser_sign_day_6),
                findViewById(R.id.newuser_sign_day_7))
        // Both buttons are enabled only when the manager accepts the day views and today is not
        // yet signed.
        val canSign = NewUserSignManager.updateSignDayViews(signInInfo, days) && signInInfo.hadSigned != 1
        val normal = findViewById<View>(R.id.newuser_sign_in_normal)
        val double = findViewById<View>(R.id.newuser_sign_in_double)
        normal.isEnabled = canSign
        double.isEnabled = canSign
        // signInNormal runs before startSign sees its result, so the signing guard decides only
        // whether the answer is tracked.
        normal.setOnClickListener { startSign(NewUserSignManager.signInNormal()) }
        double.setOnClickListener { startSign(NewUserSignManager.signInDouble()) }
        findViewById<View>(R.id.newuser_sign_in_close).setOnClickListener { dismiss() }
        NewUserSignManager.signInViewModel.signState.observe(this, Observer {
            val state = it.getContentIfNotHandled() ?: return@Observer
            // getContentIfNotHandled has already consumed the event, so an event arriving while
            // nothing is pending is dropped for good.
            if (!signing) return@Observer
            signing = false
            if (state is RequestState.PersistentSuccess) {
                onSigned(state.type)
            } else {
                ToastUtils.show(R.string.new_user_sign_receive_net_error)
            }
        })
    }

    private fun startSign(started: Boolean) {
        if (signing) return
        if (started) {
            signing = true
        } else {
            // False means the manager did not start the request, so no result is awaited.
            ToastUtils.show(R.string.new_user_sign_receive_net_error)
        }
    }

    private fun onSigned(type: Int) {
        if (type == 0) {
            // A normal sign-in also offers the extra reward, under the result
            val info = AppViewModelProvider.get(GlobalPropertyViewModel::class.java).getSignInInfo().value ?: signInInfo
            NewUserSignManager.showRewardDialog(activity, tag, userId, info)
        }
        NewUserSignManager.showResultDialog(activity, tag, type, NewUserSignManager.getCoinForType(type))
        dismiss()
    }
}
