/*
 * Sends login-flow events: the login-method dialog shown, the login button, the method chosen, the
 * dialog closed, the top bubble dismissed and the logged-in bubble shown. Every event except the
 * floating-bubble one sends entrance in data5. data8 carries either the login text type or an
 * associated value. The user id is read fresh from UserViewModel for each event.
 */
package com.alnoren.quizgame.analytics

import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.statistic.EventLogger
import com.alnoren.quizgame.function.user.UserViewModel

object SignInReporter {

    /**
     * 登录方式选择弹窗show
     */
    fun reportSignInShow(entrance: String, loginTextType: Int = -1) {
        // With no loginTextType given, the default -1 is sent as the string "-1" in data8.
        EventLogger.uploadEvent(data1 = "signin_show", data5 = entrance,
            data8 = loginTextType.toString(),
            userId = getUserId())
    }

    /**
     * 登录按钮点击
     */
    fun reportSignInClick(entrance: String) {
        EventLogger.uploadEvent(data1 = "signin_click", data5 = entrance,
            userId = getUserId())
    }

    /**
     * 登录方式选择
     */
    fun reportSignInChoose(entrance: String, obj: String) {
        EventLogger.uploadEvent(data1 = "signin_choose", data2 = obj, data5 = entrance,
            userId = getUserId())
    }

    /**
     * 登录弹窗关闭
     */
    fun reportSignInClose(entrance: String, associatedObj: String) {
        EventLogger.uploadEvent(data1 = "signin_close", data5 = entrance,
            data8 = associatedObj,
            userId = getUserId())
    }

    /**
     * 登录顶部气泡消失
     */
    fun reportSignInDown(entrance: String, obj: String, associatedObj: String) {
        // This event fills three fields: obj in data2, entrance in data5 and associatedObj in
        // data8.
        EventLogger.uploadEvent(data1 = "signin_down", data2 = obj, data5 = entrance, data8 = associatedObj,
            userId = getUserId())
    }

    /**
     * 登录态顶部气泡show
     */
    fun reportSignInFloatShow(associatedObj: String) {
        EventLogger.uploadEvent(data1 = "signin_float_show", data8 = associatedObj,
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
