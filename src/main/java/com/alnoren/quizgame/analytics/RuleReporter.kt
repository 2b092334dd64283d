/*
 * Sends show and click events for the rules dialog; the click adds entrance in data5. Each event
 * carries the user id, read fresh from UserViewModel.
 */
package com.alnoren.quizgame.analytics

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.statistic.EventLogger
import com.alnoren.quizgame.function.user.UserViewModel

object RuleReporter {

    /**
     * 规则弹窗show
     */
    fun reportRuleShow() {
        EventLogger.uploadEvent(data1 = "rule_show", userId = getUserId())
    }

    /**
     * 规则弹窗点击
     */
    fun reportRuleClick(entrance: String) {
        EventLogger.uploadEvent(data1 = "rule_click", data5 = entrance,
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
