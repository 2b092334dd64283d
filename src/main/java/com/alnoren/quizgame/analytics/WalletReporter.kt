/*
 * Sends wallet-page events: the page shown, the history entry, the account link, the withdraw
 * button, the failure-feedback dialog and three withdraw-account guide bubbles. Each event carries
 * the user id, read fresh from UserViewModel.
 */
package com.alnoren.quizgame.analytics

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.statistic.EventLogger
import com.alnoren.quizgame.function.user.UserViewModel

object WalletReporter {

    /**
     * 钱包页面show
     */
    fun reportWalletShow(type: Int) {
        // The Int type is sent as text, so 3 becomes "3" in data2.
        EventLogger.uploadEvent(data1 = "wallet_show", data2 = type.toString(),
            userId = getUserId())
    }

    /**
     * 查看历史交易记录入口点击
     */
    fun reportHistoryEntranceClick() {
        EventLogger.uploadEvent(data1 = "historyentrance_click",
            userId = getUserId())
    }

    /**
     * 关联领取提现阶梯账户点击
     */
    fun reportAccountClick(obj: String) {
        EventLogger.uploadEvent(data1 = "account_click", data2 = obj,
            userId = getUserId())
    }

    /**
     * 提現按钮点击
     */
    fun reportWithdrawClick(withDrawCash: String, position: String) {
        // The cash amount goes to data2 and the position to data7.
        EventLogger.uploadEvent(data1 = "withdraw_click", data2 = withDrawCash, data7 = position,
            userId = getUserId())
    }

    /**
     * 提現失敗反馈弹窗show
     */
    fun reportWithdrawFeedbackShow(obj: String, entrance: String, tabCategory: String, position: String) {
        // This event uses the most fields: obj in data2, entrance in data5, tabCategory in data6
        // and position in data7.
        EventLogger.uploadEvent(data1 = "withdrawfeedback_show", data2 = obj, data5 = entrance, data6 = tabCategory,
            data7 = position, userId = getUserId())
    }

    /**
     * 提現账户选择引导气泡show
     */
    fun reportAccountChooseGuide() {
        // The three guide-bubble events send only the event name and user id.
        EventLogger.uploadEvent(data1 = "accountchoose_guide", userId = getUserId())
    }

    /**
     * 提現账户未绑定手机气泡show
     */
    fun reportPhoneNoBindingGuide() {
        EventLogger.uploadEvent(data1 = "phonenobinding_guide", userId = getUserId())
    }

    /**
     * 提現账户绑定成功气泡show
     */
    fun reportPhoneNoBindingSuccess() {
        EventLogger.uploadEvent(data1 = "phonenobinding_success",
            userId = getUserId())
    }

    /**
     * A null userId is sent as an empty string.
     */
    private fun getUserId(): String {
        val userViewModel = AppViewModelProvider.getProvider()
            .get(UserViewModel::class.java)
        return userViewModel.userId ?: ""
    }
}
