/*
 * Sends three events for the meals-reward dialog: shown, claim clicked and claim done. Each
 * carries the dialog value in data2 and the current user id. Both click and done also carry
 * entrance in data5.
 */
package com.alnoren.quizgame.analytics

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.statistic.EventLogger
import com.alnoren.quizgame.function.user.UserViewModel

object MealsRewardReporter {

    /**
     * 三餐金币弹窗show
     */
    fun reportMealsRewardShow(obj: String) {
        EventLogger.uploadEvent(data1 = "mealsreward_show", data2 = obj,
            userId = getUserId())
    }

    /**
     * 三餐金币领取点击
     */
    fun reportMealsRewardClick(obj: String,
        entrance: String) {
        EventLogger.uploadEvent(data1 = "mealsreward_click", data2 = obj, data5 = entrance,
            userId = getUserId())
    }

    /**
     * 三餐金币领取完成
     */
    fun reportMealsRewardDone(obj: String, entrance: String) {
        EventLogger.uploadEvent(data1 = "mealsreward_done", data2 = obj, data5 = entrance,
            userId = getUserId())
    }

    /**
     * Fetches UserViewModel from the app-wide provider on every call, so each event reads the id
     * at send time; a null id is sent as an empty string.
     */
    private fun getUserId(): String {
        val userViewModel = AppViewModelProvider.getProvider()
            .get(UserViewModel::class.java)
        return userViewModel.userId ?: ""
    }
}
