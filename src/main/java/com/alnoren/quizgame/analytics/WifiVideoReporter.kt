/*
 * Sends events for the WiFi video and its result screen, each with the question count as text in
 * data2. The back reports add a type in data5, and the video-end report adds the viewing time in
 * seconds.
 */
package com.alnoren.quizgame.analytics

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.statistic.EventLogger
import com.alnoren.quizgame.function.user.UserViewModel

object WifiVideoReporter {

    /**
     * Looked up once on first use and then reused for every later event.
     */
    private val userViewModel by lazy {
        AppViewModelProvider.getProvider().get(UserViewModel::class.java)
    }

    private fun getUserId(): String {
        // A null id is sent as "-1", unlike the other reporters, which send an empty string.
        return userViewModel.userId ?: "-1"
    }

    fun reportWifiVideoEnd(gameQuestNum: Int, viewTime: Long) {
        // Float division keeps fractions: viewTime 2500 gives 2.5, sent as "2.5".
        val seconds = viewTime / 1000f
        EventLogger.uploadEvent(data1 = "wifi_video_end", data2 = gameQuestNum.toString(),
            data5 = seconds.toString(), userId = getUserId())
    }

    fun reportWifiVideoResultShow(gameQuestNum: Int) {
        EventLogger.uploadEvent(data1 = "wifi_videoresult_show", data2 = gameQuestNum.toString(),
            userId = getUserId())
    }

    fun reportWifiVideoResultBack(gameQuestNum: Int, type: Int) {
        EventLogger.uploadEvent(data1 = "wifi_videoresult_back", data2 = gameQuestNum.toString(),
            data5 = type.toString(), userId = getUserId())
    }

    fun reportWifiShow(gameQuestNum: Int) {
        EventLogger.uploadEvent(data1 = "wifi_show", data2 = gameQuestNum.toString(),
            userId = getUserId())
    }

    fun reportWifiButtonClick(gameQuestNum: Int) {
        EventLogger.uploadEvent(data1 = "wifi_button_click", data2 = gameQuestNum.toString(),
            userId = getUserId())
    }

    fun reportWifiResultBack(gameQuestNum: Int, type: Int) {
        EventLogger.uploadEvent(data1 = "wifi_result_back", data2 = gameQuestNum.toString(),
            data5 = type.toString(), userId = getUserId())
    }
}
