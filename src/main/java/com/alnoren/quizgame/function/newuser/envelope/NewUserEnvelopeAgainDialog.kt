/*
 * Shows a dialog that offers a second new-user bonus in exchange for watching a rewarded video,
 * then credits that bonus. onCreate fills in the formatted amounts and wires the click targets,
 * and it starts an entrance animation after a delay. That animation reveals the description and
 * button and starts an endless pulse, which the host activity's lifecycle pauses and resumes. A
 * click calls loadAd, which observes the scene's reward LiveData; a loaded ad is shown with a
 * listener whose reward callback calls claimReward. A system-dialog broadcast receiver and a
 * lazily read config bean drive the analytics reports and the back-key behaviour.
 */
package com.alnoren.quizgame.function.newuser.envelope

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.Window
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.ad.AdLoader
import com.alnoren.quizgame.ad.BaseAdController
import com.alnoren.quizgame.analytics.RewardSignReporter
import com.alnoren.quizgame.utils.ToastUtils
import com.alnoren.quizgame.common.ImageLoader
import com.alnoren.quizgame.common.ad.AdDisplayManager
import com.alnoren.quizgame.common.ad.AdHolder
import com.alnoren.quizgame.common.ad.AdShowRequest
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.event.AdLoadEvent
import com.alnoren.quizgame.common.event.Resource
import com.alnoren.quizgame.common.utils.NetworkUtils
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.NewUserConfigBean
import com.alnoren.quizgame.function.wifi.main.NetProfitViewModel
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel
import com.alnoren.quizgame.guide.GuideManager
import com.alnoren.quizgame.view.LoadingView
import com.xtwxgr.accomwifiwizard.R

/** 新人红包再领一次 */
class NewUserEnvelopeAgainDialog constructor(
        activity: Activity,
        tag: String,
        private val serverUserId: String,
        private val claimCount: Int,
        private val againBonusAmount: Int,
        private val balanceAmount: Int) : BaseDialog<NewUserEnvelopeAgainDialog>(activity, tag), LifecycleObserver {

    /**
     * Scene id given to BaseAdController and used as the key for the reward LiveData and
     * AdLoader.getAdInfo; the observer drops events whose scene differs from it.
     */
    private val adScene = 4

    /**
     * Stays null until startPulse first runs, so onResume and onPause do nothing before the
     * entrance animation has finished.
     */
    private var pulseAnimator: AnimatorSet? = null
    
    private var animationFinished = false

    //动画时长
    private val totalDuration = 2000

    //缩放时长
    private val scaleDuration = (totalDuration * 2 / 3f).toInt()

    //移动时长
    private val translateDuration = (totalDuration / 3f).toInt()

    /**
     * Loaded on the first getConfig() call and then reused; the as cast throws if the returned
     * bean is of another type.
     */
    private val configLazy = lazy { ConfigManager.instance.getConfigBean(976, false) as NewUserConfigBean }

    /**
     * The no-title feature has to be requested before setContentView, because Android rejects
     * feature requests once content is added.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.new_user_envelope_again_dialog)
        // Registering as an observer is what makes the annotated onResume and onPause run with the
        // host activity.
        if (activity is ComponentActivity) {
            activity.lifecycle.addObserver(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = AppViewModelProvider.getProvider()
                .get(WithdrawViewModel::class.java)
        val cashOfBalance = viewModel.formatCash(balanceAmount)
        findViewById<TextView>(R.id.tv_claim_again_count).text = viewModel.formatCash(claimCount)
        findViewById<TextView>(R.id.tv_claim_again_balance).text = context.getString(R.string.cash_packet_count, cashOfBalance)
        val cash = viewModel.formatCash(againBonusAmount)
        val content = context.getString(R.string.claim_again_after_video, cash)
        val builder = SpannableStringBuilder(content)
        // The colour span runs from the first space to the last space; for a text like "A 1.00 B"
        // it covers indices 1 to 5, which is " 1.00". The text must therefore hold at least one
        // space, since indexOf returns -1 otherwise.
        builder.setSpan(ForegroundColorSpan(0xFFFF6642.toInt()),
                content.indexOf(" "), content.lastIndexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The medium text style covers only the first place where the formatted amount appears in
        // the text.
        builder.setSpan(TextAppearanceSpan(context, R.style.text_style_medium),
                content.indexOf(cash), content.indexOf(cash) + cash.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_guideClaimAgain_desc).text = builder
        // Posting the call to the view delays it until after layout, so playEntranceAnimation can
        // read a real height when it sets pivotY.
        findViewById<View>(R.id.group_guideClaimAgain_upper).postDelayed({ playEntranceAnimation() }, 500)

        // The first argument is a click-location code, with "2" for the button, "1" for either
        // group and "3" for the root.
        findViewById<TextView>(R.id.tv_guideClaimAgain_btn).setOnClickListener {
            loadAd()
            RewardSignReporter.reportAnotherGuideClick("2", getConfig().isBackBlocked())
        }
        findViewById<View>(R.id.group_guideClaimAgain_upper).setOnClickListener {
            loadAd()
            RewardSignReporter.reportAnotherGuideClick("1", getConfig().isBackBlocked())
        }
        findViewById<View>(R.id.group_guideClaimAgain_lower).setOnClickListener {
            loadAd()
            RewardSignReporter.reportAnotherGuideClick("1", getConfig().isBackBlocked())
        }
        // The root also contains the other click targets, but their own listeners handle clicks on
        // them first.
        findViewById<LinearLayout>(R.id.group_guideClaimAgain_root).setOnClickListener {
            // 配置开启时，点击弹窗任意区域也触发广告
            if (getConfig().isRootClickable()) {
                loadAd()
                RewardSignReporter.reportAnotherGuideClick("3", getConfig().isBackBlocked())
            }
        }
        // This close button is made visible only by showCloseButton, which runs after an ad load
        // fails.
        findViewById<ImageView>(R.id.iv_guideClaimAgain_close).apply {
            setOnClickListener {
                dismiss()
                RewardSignReporter.reportAnotherGuideSkip("4", getConfig().isBackBlocked())
            }
        }
        ImageLoader.with(context).load(R.mipmap.app_icon).into(findViewById<ImageView>(R.id.iv_claim_again_icon))
        registerHomeKeyReceiver()
    }

    /**
     * Maps the reason extra of the close-system-dialogs broadcast to skip codes: "3" for recent
     * apps and "2" for home. Any other reason is ignored.
     */
    private val systemDialogReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val reason = intent?.getStringExtra("reason")
            if (reason == "recentapps") {
                RewardSignReporter.reportAnotherGuideSkip("3", getConfig().isBackBlocked())
            } else if (reason == "homekey") {
                RewardSignReporter.reportAnotherGuideSkip("2", getConfig().isBackBlocked())
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDetachedFromWindow, so each registration is
     * paired with one unregistration.
     */
    private fun registerHomeKeyReceiver() {
        context.registerReceiver(systemDialogReceiver, IntentFilter().apply {
            addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS")
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        context.unregisterReceiver(systemDialogReceiver)
    }

    /**
     * Events for which getContentIfNotHandled yields null, or whose scene belongs to another
     * scene, stop here.
     */
    private val claimResultObserver = object : Observer<Resource<AdLoadEvent>> {
        override fun onChanged(t: Resource<AdLoadEvent>) {
            val event = t.getContentIfNotHandled() ?: return
            if (event.scene != adScene) {
                return
            }
            when (event) {
                is AdLoadEvent.AdLoadFail -> {
                    // The failure goes to AdLoader only while the dialog is showing. The loader is
                    // hidden and the close button revealed in every case, so the user can leave.
                    if (isShowing) {
                        AdLoader.handleAdEvent(event)
                    }
                    findViewById<LoadingView>(R.id.loading_view).visibility = View.INVISIBLE
                    showCloseButton()
                }
                is AdLoadEvent.AdLoadSuccess -> {
                    // The ad is shown only if the dialog is still up and AdLoader has an ad holder
                    // for this scene; the loader is hidden either way.
                    if (isShowing) {
                        val adHolder = AdLoader.getAdInfo(event.scene)
                        adHolder?.let { showRewardAd(it) }
                    }
                    findViewById<LoadingView>(R.id.loading_view).visibility = View.INVISIBLE
                }
            }
        }

    }

    private fun showCloseButton() {
        findViewById<ImageView>(R.id.iv_guideClaimAgain_close).visibility = View.VISIBLE
    }

    /**
     * Each click calls observe again with the same observer and owner. LiveData ignores a repeated
     * registration of that pair, so the observer is not added twice.
     */
    private fun loadAd() {
        findViewById<LoadingView>(R.id.loading_view).visibility = View.VISIBLE
        AdLoader.showAd(BaseAdController(activity, adScene, serverUserId))
        AdLoader.getRewardLiveData(adScene).observe(this, claimResultObserver)
    }

    /**
     * The listener shows a tip when the video starts and another when it finishes, and it credits
     * the bonus only in onAdReward. The !! throws if the holder has no info.
     */
    private fun showRewardAd(adHolder: AdHolder) {
        adHolder.setListener(object : AdHolder.AdListenerAdapter() {
            private val withdrawViewModel =  AppViewModelProvider.getProvider()
                    .get(WithdrawViewModel::class.java)

            private fun getCash() = withdrawViewModel.formatCash(againBonusAmount)

            override fun onAdShow() {
                super.onAdShow()
                val tip = context.getString(R.string.new_user_envelope_reward_ad_show_tip, getCash())
                GuideManager.showTip(adScene, tip, serverUserId, R.mipmap.ic_red_package)
            }

            override fun onAdFinish() {
                super.onAdFinish()
                GuideManager.dismissTip()
                val tip = context.getString(R.string.new_user_envelope_reward_ad_video_finish_tip, getCash())
                GuideManager.showTip(adScene, tip, serverUserId, R.mipmap.ic_red_package)
            }

            override fun onAdReward() {
                super.onAdReward()
                claimReward()
            }
        })
        AdDisplayManager.show(AdShowRequest(activity, adHolder.info!!))
    }

    /**
     * With no network the bonus is not credited: a failure toast is shown and the dialog closes.
     * Otherwise the cash-in is requested, the result dialog is opened and this dialog is
     * dismissed.
     */
    private fun claimReward() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(R.string.new_user_envelope_receive_reward_fail)
            dismiss()
            return
        }
        AppViewModelProvider.getProvider()
                .get(NetProfitViewModel::class.java)
                .cashIn(againBonusAmount, context.getString(R.string.new_user_bonus_again_cash_in_desc))
        NewUserEnvelopeResultDialog(activity, tag, serverUserId, againBonusAmount).showDialog()
        dismiss()
    }

    /**
     * Both groups pivot at their bottom-left corner. The upper group shrinks from 1 to 0.58 and
     * moves 34dp left, while the lower group grows from 0.6 to 1 and moves 40dp right.
     */
    private fun playEntranceAnimation() {
        findViewById<View>(R.id.group_guideClaimAgain_upper).pivotX = 0f
        findViewById<View>(R.id.group_guideClaimAgain_upper).pivotY = findViewById<View>(R.id.group_guideClaimAgain_upper).height.toFloat()
        createScaleTranslateAnimator(findViewById<View>(R.id.group_guideClaimAgain_upper),
                floatArrayOf(1f, 0.58f),
                floatArrayOf(0f, -dpToPx(context, 34f))).start()

        findViewById<View>(R.id.group_guideClaimAgain_lower).pivotX = 0f
        findViewById<View>(R.id.group_guideClaimAgain_lower).pivotY =
                findViewById<View>(R.id.group_guideClaimAgain_lower).height.toFloat()
        createScaleTranslateAnimator(findViewById<View>(R.id.group_guideClaimAgain_lower),
                floatArrayOf(0.6f, 1f),
                floatArrayOf(0f, dpToPx(context, 40f))).apply {
                    // Only the lower set has an end listener. Both sets use the same durations, so
                    // they finish together.
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            // 显示描述和按钮
                            findViewById<TextView>(R.id.tv_guideClaimAgain_desc).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_guideClaimAgain_btn).visibility = View.VISIBLE
                            // 按钮开启脉冲动画
                            startPulse()
                            animationFinished = true
                        }
                    })
                }.start()

    }

    /**
     * Scale X and Y run together for scaleDuration, which is 2000*2/3 = 1333ms. The X translation
     * waits that long and then runs for translateDuration, which is 666ms, so the set ends at
     * 1999ms. Only translationX is animated, not Y.
     */
    private fun createScaleTranslateAnimator(
            target: View,
            scaleValues: FloatArray,
            translationValues: FloatArray
    ): AnimatorSet {
        val scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", *scaleValues)
        scaleXAnim.interpolator = AccelerateDecelerateInterpolator()
        scaleXAnim.duration = scaleDuration.toLong()
        val scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", *scaleValues)
        scaleYAnim.interpolator = AccelerateDecelerateInterpolator()
        scaleYAnim.duration = scaleDuration.toLong()
        val translateXAnim = ObjectAnimator.ofFloat(target, "translationX", *translationValues)
        translateXAnim.interpolator = AccelerateInterpolator()
        translateXAnim.startDelay = scaleDuration.toLong()
        translateXAnim.duration = translateDuration.toLong()
        return AnimatorSet().apply {
            playTogether(scaleXAnim, scaleYAnim, translateXAnim)
        }
    }

    /**
     * This only restarts a pulse that was created earlier, and startPulse skips an animator that
     * is already running.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        pulseAnimator?.run {
            startPulse()
        }
    }

    /**
     * Cancels the pulse while the host activity is paused; onResume starts it again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        pulseAnimator?.run {
            stopPulse()
        }
    }

    /**
     * Each child repeats forever, so the set never ends by itself and has to be stopped with
     * cancel. The set's setDuration overrides the duration of each child.
     */
    private fun createPulseAnimator(view: View, duration: Long, vararg values: Float): AnimatorSet {
        return AnimatorSet().apply {
            playTogether(
                    ObjectAnimator.ofFloat(view, "scaleX", *values).apply {
                        repeatCount = ObjectAnimator.INFINITE
                    },
                    ObjectAnimator.ofFloat(view, "scaleY", *values).apply {
                        repeatCount = ObjectAnimator.INFINITE
                    }
            )
            setDuration(duration)
        }
    }

    /**
     * The animator is created once and reused. It scales the button 1 → 1.12 → 1 over 800ms for
     * each cycle.
     */
    private fun startPulse() {
        if (pulseAnimator == null) {
            pulseAnimator = createPulseAnimator(findViewById<TextView>(R.id.tv_guideClaimAgain_btn), 800L, 1f, 1.12f, 1f)
        }
        pulseAnimator?.run {
            if (!isRunning) {
                start()
            }
        }
    }

    private fun stopPulse() {
        pulseAnimator?.run {
            if (isRunning) {
                cancel()
            }
        }
    }

    /**
     * When the config blocks the back key, the press is swallowed, but the skip with code "1" is
     * reported either way.
     */
    override fun onBackPressed() {
        if (!getConfig().isBackBlocked()) {
            super.onBackPressed()
        }
        RewardSignReporter.reportAnotherGuideSkip("1", getConfig().isBackBlocked())
    }

    /**
     * The show event is reported after super.show(), along with the current back-blocking flag.
     */
    override fun show() {
        super.show()
        RewardSignReporter.reportAnotherGuideShow(getConfig().isBackBlocked())
    }

    override fun shouldFinishOnDismiss() = true

    /**
     * Adds 0.5 to the density-scaled value without rounding it. With density 3, 34dp gives
     * 102.5px.
     */
    private fun dpToPx(context: Context, value: Float): Float {
        return 0.5f + value * context.resources.displayMetrics.density
    }

    private fun getConfig() = configLazy.value
}
