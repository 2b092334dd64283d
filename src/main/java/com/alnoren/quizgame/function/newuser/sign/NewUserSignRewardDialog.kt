/*
 * After a normal sign-in, shows the claimed amount, the week's seven day states and a pulsing
 * extra-reward button, with a native ad below. The day states come from
 * NewUserSignManager.updateSignDayViews, which also sets the manager's current config. The
 * extra-reward path depends on that config through showRedPackageDialog. The close image appears
 * only after an error or when the device is offline; otherwise the dialog closes through skip or
 * when the red-package dialog is dismissed.
 */
package com.alnoren.quizgame.function.newuser.sign

import android.animation.AnimatorSet
import android.app.Activity
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.Window
import androidx.databinding.DataBindingUtil
import com.alnoren.quizgame.ad.AdLoader
import com.alnoren.quizgame.ad.helper.NativeAdHelper
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.utils.NetworkUtils
import com.alnoren.quizgame.common.utils.Logger
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import com.alnoren.quizgame.databinding.NewUserSignRewardDialogBinding
import com.alnoren.quizgame.analytics.RewardSignReporter
import com.alnoren.quizgame.utils.ToastUtils
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.xtwxgr.accomwifiwizard.R

/**
 * 签到成功的奖励弹窗。
 */

class NewUserSignRewardDialog(activity: Activity, tag: String, private val userId: String,
        private val normalSignCoin: Int, private val signInData: SignInInfoResponseBean.SignInInfoData) : BaseDialog<NewUserSignRewardDialog>(activity, tag) {

    private val binding: NewUserSignRewardDialogBinding =
            DataBindingUtil.inflate(layoutInflater, R.layout.new_user_sign_reward_dialog, null, false)
    /**
     * Holds the running pulse animation returned by startPulseAnimation.
     */
    private var animator: AnimatorSet? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Outside touches and cancelling are off, and onBackPressed is empty, so only the button
        // actions or the red-package callback dismiss this dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        binding.actions = RewardDialogActions()
        setContentView(binding.root)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title highlights the first occurrence of the amount, and the formatted title must
        // contain those digits or setSpan gets index -1.
        val coinAmount = normalSignCoin.toString()
        val title = context.getString(R.string.new_user_sign_claim_reward_title, coinAmount)
        val style = SpannableStringBuilder(title)
        val coinIndex = title.indexOf(coinAmount)
        val endIndex = coinIndex + coinAmount.length
        val span = TextAppearanceSpan(context, R.style.text_style_orange)
        style.setSpan(span, coinIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.textViewSignRewardTitle.text = style
        // 初始化已签到状态
        val dayViews = arrayOf(binding.layoutSignDays.signDay1, binding.layoutSignDays.signDay2,
                binding.layoutSignDays.signDay3, binding.layoutSignDays.signDay4,
                binding.layoutSignDays.signDay5, binding.layoutSignDays.signDay6, binding.layoutSignDays.signDay7)
        // This call also picks the manager's shared config. A false result means no day matched,
        // so a toast is shown and the close button appears.
        if (!NewUserSignManager.updateSignDayViews(signInData, dayViews)) {
            ToastUtils.show(R.string.new_user_sign_receive_net_error)
            showCloseButton()
        }
        // 额外奖励闪动效果
        animator = NewUserSignManager.startPulseAnimation(binding.buttonSignRewardExtraReward)
        // Being offline also reveals the close button, independently of the check above.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showCloseButton()
        }
        // 加载广告
        NativeAdHelper(7).apply {
            loadAd(activity)
            showAdInternal(activity, binding.containerSignRewardAd, this@NewUserSignRewardDialog) {
                binding.containerSignRewardAd.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The only place the close image is made visible; each call also reports a close-button show
     * event with "6".
     */
    private fun showCloseButton() {
        binding.imageViewActivityClose.visibility = View.VISIBLE
        RewardSignReporter.reportPupCloseShow("6")
    }

    override fun show() {
        super.show()
        RewardSignReporter.reportNorSignShow()
    }

    override fun isCancelableOnBack(): Boolean {
        return true
    }

    /**
     * The override does not call super, so the default Dialog back handling never runs.
     */
    override fun onBackPressed() {
    }

    inner class RewardDialogActions {
        fun onCloseClick() {
            dismiss()
            RewardSignReporter.reportPupCloseClick("6")
        }

        fun onExtraRewardClick() {
            // The bean stored under 1136 must be a WifiAdConfigBean, or the cast throws.
            val adConfig = ConfigManager.instance.getConfigBean(1136) as WifiAdConfigBean
            if (adConfig.canShowAd()) {
                // Passes signInViewType 0; this dialog stays open until the red-package dialog is
                // dismissed.
                val showRedPkg = NewUserSignManager.showRedPackageDialog(
                        activity, tag, userId, 0) {
                    // 红包弹窗关闭后，关闭本弹窗
                    dismiss()
                }
                // False when the manager has no config or there is no network, and the red-package
                // dialog does not open.
                if (!showRedPkg) {
                    // 网络异常，展示关闭按钮，Toast提示
                    ToastUtils.show(R.string.new_user_sign_receive_net_error)
                    showCloseButton()
                }
            } else {
                AdLoader.showClickLimitToast()
                Logger.d("Ad_SDK",
                        "\u8fbe\u5230\u70b9\u51fb\u6b21\u6570\u4e0a\u9650\uff0c\u4e0d\u5c55\u793a\u7ea2\u5305\u5f39\u7a97")
            }
            // Reported on every click, whichever branch ran above.
            RewardSignReporter.reportNorSignClick("1")
        }

        fun onSkipClick() {
            dismiss()
            RewardSignReporter.reportNorSignClick("2")
        }
    }
}
