/*
 * Shows the amount just claimed with the digits highlighted, then the user's current coin balance
 * and its cash value, and a native ad below. The layout is inflated at construction, but the texts
 * and the ad are filled in onCreate, when the dialog is first shown. Showing the dialog and
 * pressing confirm each send an analytics event, keyed by sign type. Both buttons dismiss through
 * ResultDialogActions, which the layout calls through data binding.
 */
package com.alnoren.quizgame.function.newuser.sign

import android.app.Activity
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import android.view.Window
import androidx.databinding.DataBindingUtil
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.ad.helper.NativeAdHelper
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.databinding.NewUserSignResultDialogBinding
import com.alnoren.quizgame.analytics.RewardSignReporter
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel
import com.xtwxgr.accomwifiwizard.R
import android.view.View

/**
 * 签到结果弹窗
 */

class NewUserSignResultDialog(activity: Activity, tag: String,
        private val signType: Int, private val coinAmount: Int) : BaseDialog<NewUserSignResultDialog>(activity, tag) {

    private val binding: NewUserSignResultDialogBinding =
            DataBindingUtil.inflate(layoutInflater, R.layout.new_user_sign_result_dialog, null, false)

    /**
     * The window feature must be requested before setContentView, because the window refuses
     * feature requests once content is added.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding.actions = ResultDialogActions()
        setContentView(binding.root)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shadows the Int property with its decimal string, which is used both to format the title
        // and to find the span range.
        val coinAmount = coinAmount.toString()
        val title = context.getString(R.string.new_user_sign_claim_reward_title, coinAmount)
        // Only the first occurrence of the digits is highlighted, so coin 50 colours the first
        // "50" in the title. The formatted title must contain the amount; otherwise indexOf
        // returns -1 and setSpan gets an invalid range.
        val coinIndex = title.indexOf(coinAmount)
        val endIndex = coinIndex + coinAmount.length
        val style = SpannableStringBuilder(title)
        val span = TextAppearanceSpan(context, R.style.text_style_orange)
        style.setSpan(span, coinIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.textViewRedPkgDlgContent.text = style
        // 显示持有多少红包
        val userLive = AppViewModelProvider.getProvider().get(UserViewModel::class.java).userInfo
        // When the user info or its coin data is null, updateMyCoinText is skipped and the text
        // keeps the layout's default.
        val userData = userLive.value
        if (userData != null) {
            userData.coinInfoData?.value?.also {
                updateMyCoinText(it.existingCoin)
            }
        }
        // 加载广告
        NativeAdHelper(7).apply {
            loadAd(activity)
            // The ad container becomes visible only from this callback.
            showAdInternal(activity, binding.frameLayoutRedPkgDlgAd, this@NewUserSignResultDialog) {
                binding.frameLayoutRedPkgDlgAd.visibility = View.VISIBLE
            }
        }
    }

    private fun updateMyCoinText(coin: Int?) {
        // A null balance shows "--" for both the coin and the cash value.
        if (coin == null) {
            binding.tvRedPkgDlgMyCoin.text = context.getString(R.string.new_user_sign_format_money, "--", "--")
            return
        }
        val coinText = coin.toString()
        // The cash text comes from WithdrawViewModel.formatCash for the same coin value.
        val moneyText = AppViewModelProvider.getProvider().get(WithdrawViewModel::class.java).formatCash(coin)
        binding.tvRedPkgDlgMyCoin.text =
                context.getString(R.string.new_user_sign_format_money, coinText, moneyText)
    }

    override fun show() {
        super.show()
        // signType 1 reports "1" and any other value reports "3"; onConfirmClick uses the same
        // mapping.
        RewardSignReporter.reportSignReceiveShow(if (signType == 1) "1" else "3")
    }

    inner class ResultDialogActions {

        fun onCloseClick() {
            dismiss()
        }

        fun onConfirmClick() {
            dismiss()
            RewardSignReporter.reportSignReceiveClick(if (signType == 1) "1" else "3")
        }
    }

    override fun isCancelableOnBack(): Boolean {
        return true
    }
}
