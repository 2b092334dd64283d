/*
 * Registers a device id and channel; needAccessToken false leaves accessToken null.
 */
package com.alnoren.quizgame.net.bean

class UserRegisterRequestBean : BaseRequestBean() {
    var deviceId: String? = null
    var channel: String? = null

    override fun needAccessToken() = false
}
