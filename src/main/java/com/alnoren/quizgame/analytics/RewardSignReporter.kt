/*
 * Sends the events for the new-user coin flow: the reward dialog, the guide steps, the sign-in
 * dialogs, the draw reminder and the make-up sign dialog with its close bubble. Every method
 * passes the event name in data1 and the current user id. The meaning of data5 differs by event:
 * it holds a fixed "-1", an answering state or an entrance. data6 carries the tab category where
 * one applies. None of the methods keep state between calls.
 */
package com.alnoren.quizgame.analytics

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.statistic.EventLogger
import com.alnoren.quizgame.function.user.UserViewModel

object RewardSignReporter {

    /**
     * 【新人金币弹窗】show
     */
    fun reportNewRewardShow() {
        // All three new-reward events send the fixed value "-1" in data5 and no other extra field.
        EventLogger.uploadEvent(data1 = "new_reward_show", data5 = "-1",
            userId = getUserId())
    }

    /**
     * 【新人金币弹窗】关闭 close
     */
    fun reportNewRewardClose() {
        EventLogger.uploadEvent(data1 = "new_reward_close", data5 = "-1",
            userId = getUserId())
    }

    /**
     * 【新人金币弹窗】点击 click
     */
    fun reportNewRewardClick() {
        EventLogger.uploadEvent(data1 = "new_reward_cli", data5 = "-1",
            userId = getUserId())
    }

    /**
     * 【新人金币环节引导】show
     */
    fun reportAnotherGuideShow(isAnswering: Boolean) {
        // isAnswering true sends "1" in data5 and false sends "2"; the click and skip reports use
        // the same mapping and put their own value in data2.
        EventLogger.uploadEvent(data1 = "anotherguide_show", data5 = if (isAnswering) "1" else "2",
            userId = getUserId())
    }

    /**
     * 【新人金币环节引导】点击引导区域 click
     */
    fun reportAnotherGuideClick(area: String, isAnswering: Boolean) {
        EventLogger.uploadEvent(data1 = "anotherguide_click", data5 = if (isAnswering) "1" else "2",
            data2 = area, userId = getUserId())
    }

    /**
     * 【新人金币环节引导】跳过 Skip
     */
    fun reportAnotherGuideSkip(obj: String, isAnswering: Boolean) {
        EventLogger.uploadEvent(data1 = "anotherguide_skip", data5 = if (isAnswering) "1" else "2",
            data2 = obj, userId = getUserId())
    }

    /**
     * 【新人金币签到弹窗】show
     */
    fun reportNewSignShow(tabCategory: String) {
        // data6 holds tabCategory for the newsign, hb_remind and sign_receive events; the newsign
        // click also adds entrance in data5.
        EventLogger.uploadEvent(data1 = "newsign_show", data6 = tabCategory,
            userId = getUserId())
    }

    /**
     * 【新人金币签到弹窗】点击 click
     */
    fun reportNewSignClick(entrance: String, tabCategory: String) {
        EventLogger.uploadEvent(data1 = "newsign_cli", data6 = tabCategory, data5 = entrance,
            userId = getUserId())
    }

    /**
     * 【新人金币环节下红包开奖提醒】show
     */
    fun reportHbRemindShow(tabCategory: String) {
        EventLogger.uploadEvent(data1 = "hb_remind_show", data6 = tabCategory,
            userId = getUserId())
    }

    /**
     * 【新人金币环节下获得签到领取】show
     */
    fun reportSignReceiveShow(tabCategory: String) {
        EventLogger.uploadEvent(data1 = "sign_receive_show", data6 = tabCategory,
            userId = getUserId())
    }

    /**
     * 【新人金币环节下获得签到领取】点击 click
     */
    fun reportSignReceiveClick(tabCategory: String) {
        EventLogger.uploadEvent(data1 = "sign_receive_cli", data6 = tabCategory,
            userId = getUserId())
    }

    /**
     * 【补签弹窗】show
     */
    fun reportNorSignShow() {
        // Only the event name and user id are sent, unlike the click event below, which adds
        // entrance.
        EventLogger.uploadEvent(data1 = "nor_sign_show",
            userId = getUserId())
    }

    /**
     * 【补签弹窗】点击 click
     */
    fun reportNorSignClick(entrance: String) {
        EventLogger.uploadEvent(data1 = "nor_sign_cli", data5 = entrance,
            userId = getUserId())
    }

    /**
     * 【补签弹窗关闭引导气泡】show
     */
    fun reportPupCloseShow(entrance: String) {
        // The close-guide bubble's show and click both send entrance in data5.
        EventLogger.uploadEvent(data1 = "pup_close_show", data5 = entrance,
            userId = getUserId())
    }

    /**
     * 【补签弹窗关闭引导气泡】点击 click
     */
    fun reportPupCloseClick(entrance: String) {
        EventLogger.uploadEvent(data1 = "pup_close_cli", data5 = entrance,
            userId = getUserId())
    }

    /**
     * Fetches the current UserViewModel on each call; a null userId becomes "".
     */
    private fun getUserId(): String {
        val viewModel = AppViewModelProvider.getProvider().get(
            UserViewModel::class.java
        )
        return viewModel.userId ?: ""
    }
}
