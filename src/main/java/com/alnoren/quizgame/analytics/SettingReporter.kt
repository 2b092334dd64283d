/*
 * Sends show and click events for the settings dialog; the click puts the clicked item in data2.
 * Each event carries the user id, read fresh from UserViewModel.
 */
package com.alnoren.quizgame.analytics

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.statistic.EventLogger
import com.alnoren.quizgame.function.user.UserViewModel

object SettingReporter {

    /**
     * 设置弹窗show
     */
    fun reportSettingShow() {
        EventLogger.uploadEvent(data1 = "setting_show", userId = getUserId())
    }

    /**
     * 设置弹窗点击
     */
    fun reportSettingClick(obj: String) {
        EventLogger.uploadEvent(data1 = "setting_click", data2 = obj,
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
