/*
 * Logs in again with the stored user id and refresh token, so it goes without an access token.
 */
package com.alnoren.quizgame.net.bean

class UserAutoLoginRequestBean : BaseRequestBean() {
    var userId: String? = null
    var refreshToken: String? = null

    override fun needAccessToken() = false
}
