/*
 * Tracks the current week's sign-in day and requests the sign-in, then decides which reward
 * dialogs may open. updateSignDayViews must run first: it fills the seven day views and picks the
 * shared currentSignConfig. signInNormal and signInDouble then record signType and call the sign
 * view model. showRedPackageDialog and showDoubleRewardProfit proceed only when a config was
 * picked and the network is up. getCoinForType and showRewardDialog read currentSignConfig without
 * that check, so they must not be called before a config is set.
 */
package com.alnoren.quizgame.function.newuser.sign

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.utils.NetworkUtils
import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.function.newuser.sign.wdiget.SignDayView
import com.alnoren.quizgame.function.signin.SignInViewModel
import com.alnoren.quizgame.function.wifi.main.NetProfitViewModel
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.xtwxgr.accomwifiwizard.R

/**
 * 签到管理器，封装签到状态、签到请求及相关弹窗的展示
 */
object NewUserSignManager {

    /**
     * Resolved from the app-wide provider on the first read of signInViewModel, not when the
     * object is initialised.
     */
    private val signInViewModelLazy = lazy {
        AppViewModelProvider.getProvider().get(SignInViewModel::class.java)
    }
    /**
     * Written only by updateSignDayViews; canShowSignDialog and every coin lookup read it, so
     * later calls depend on the last update.
     */
    private var currentSignConfig: SignInInfoResponseBean.SignInInfoData.SignInConfig? = null
    /**
     * Stays -1 until a successful signInNormal or signInDouble; showRewardDialog passes it to
     * getCoinForType, where both -1 and 1 select the full coin.
     */
    private var signType = -1

    val signInViewModel: SignInViewModel
        get() = signInViewModelLazy.value

    /**
     * 获取当前正在签到的是哪种类型。
     * @return 0 为单倍签到，1 为双倍签到，尚未签到时为 -1
     */
    fun getSignType(): Int {
        return signType
    }

    /**
     * 根据签到信息统一处理已签到及当天的状态显示
     * @return true:成功；false：失败
     */
    fun updateSignDayViews(signInData: SignInInfoResponseBean.SignInInfoData, signDayViews: Array<SignDayView>): Boolean {
        val currentSignDay = signInData.weekSignInDay
        val isTodaySigned = signInData.hadSigned == 1
        // Cleared first so that a config picked by an earlier call cannot survive when no day
        // matches now.
        currentSignConfig = null
        // Indexes exactly seven configs and seven views, so both arrays need at least seven
        // entries.
        for (i in 0..6) {
            val signConfig = signInData.signInConfigs[i]
            val dayOrder = signConfig.dayOrder
            // Branch order matters, because the today and next-day checks run before the past-day
            // check. With weekSignInDay 3 and nothing signed, dayOrders up to 3 get state 2,
            // dayOrder 4 gets state 0 and becomes current, and later days get state 3. If today is
            // signed, dayOrder 3 gets state 1 instead. setState receives the array index i, not
            // dayOrder.
            when {
                // 今天已签到
                isTodaySigned && currentSignDay == dayOrder -> {
                    currentSignConfig = signConfig
                    signDayViews[i].setState(1, i, signConfig.coin)
                }
                // 当天未签到
                !isTodaySigned && dayOrder == currentSignDay + 1 -> {
                    currentSignConfig = signConfig
                    signDayViews[i].setState(0, i, signConfig.coin)
                }
                // 已过去的签到日
                dayOrder <= currentSignDay -> signDayViews[i].setState(
                        2, i, signInData.signInConfigs[i].coin
                )
                // 未到的签到日
                else -> signDayViews[i].setState(3, i, signInData.signInConfigs[i].coin)
            }
        }
        // False when no entry matched, for example when nothing is signed and no config has
        // dayOrder weekSignInDay + 1.
        return currentSignConfig != null
    }

    private fun canShowSignDialog(): Boolean {
        // Requires both a picked config and network on whichever activity ActivityTracker reports.
        return currentSignConfig != null && NetworkUtils.isNetworkAvailable(ActivityTracker.currentActivity())
    }

    /**
     * 单倍签到
     * @return 返回true表示成功；false：失败。
     */
    fun signInNormal(): Boolean {
        // Returns the check result; only on true does it set signType before the request, so later
        // getCoinForType(signType) calls use the same amount.
        return canShowSignDialog().also {
            if (it) {
                signType = 0
                signInViewModel.sign(getCoinForType(signType), 0)
            }
        }
    }

    /**
     * 双倍签到
     * @return 返回true表示成功；false：失败。
     */
    fun signInDouble(): Boolean {
        return canShowSignDialog().also {
            if (it) {
                signType = 1
                signInViewModel.sign(getCoinForType(signType), 1)
            }
        }
    }

    /**
     * 双倍签到收益面板
     * @return 返回true表示成功；false：失败。
     */
    fun showDoubleRewardProfit(context: Context): Boolean {
        return canShowSignDialog().also {
            if (it) {
                // The panel is given the single-sign amount, the config coin divided by 6.
                val coin = getCoinForType(0)
                val title = context.getString(R.string.new_user_sign_normal_double)
                AppViewModelProvider.getProvider().get(NetProfitViewModel::class.java).showDoubleProfit(coin, title)
            }
        }
    }

    /**
     * 根据签到信息及类型返回对应的积分值
     * @param type 0 为单倍签到（取配置积分的六分之一），其他为配置的全部积分
     */
    fun getCoinForType(type: Int): Int {
        return if (type == 0) {
            // Integer division truncates, so coin 600 gives 100 and coin 605 also gives 100. Both
            // branches need currentSignConfig to be set, or !! throws.
            currentSignConfig!!.coin / 6
        } else {
            currentSignConfig!!.coin
        }
    }

    /**
     * 显示领取签到多余奖励的弹窗
     */
    fun showRedPackageDialog(activity: Activity, tag: String, serverUserId: String,
            signInViewType: Int, callback: (() -> Unit)?): Boolean {
        return canShowSignDialog().also {
            if (it) {
                // The callback runs on every dismissal of the red-package dialog, and both
                // listener arguments are ignored.
                NewUserSignRedPackageDialog(activity, tag, serverUserId, signInViewType).apply {
                    setOnDismiss { _, _ -> callback?.invoke() }
                    showDialog()
                }
            }
        }
    }

    /**
     * 根据签到类型展示领取奖励的弹窗
     */
    fun showRewardDialog(activity: Activity, tag: String, serverUserId: String, signInData: SignInInfoResponseBean.SignInInfoData) {
        val coinAmount = getCoinForType(signType)
        NewUserSignRewardDialog(activity, tag, serverUserId, coinAmount, signInData).showDialog()
    }

    /**
     * 签到结果的标准弹窗
     */
    fun showResultDialog(activity: Activity, tag: String, signInType: Int, coin: Int) {
        NewUserSignResultDialog(activity, tag, signInType, coin).showDialog()
    }

    /**
     * 为额外领取按键循环播放缩放动画
     */
    fun startPulseAnimation(view: View): AnimatorSet {
        // Each axis runs 1.0 → 1.05 → 1.0 and repeats forever. With the set's 640 ms duration and
        // linear interpolator, each pulse takes 640 ms at constant speed.
        val scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.05f, 1.0f)
        scaleXAnimator.repeatCount = ValueAnimator.INFINITE
        val scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.05f, 1.0f)
        scaleYAnimator.repeatCount = ValueAnimator.INFINITE
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator)
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.duration = 640L
        animatorSet.start()
        // Returned already running, so the caller holds the only handle for cancelling an
        // animation that never ends by itself.
        return animatorSet
    }
}
