/*
 * TokenRefreshManager's refresh request; since needAccessToken is false, accessToken stays null.
 */
package com.alnoren.quizgame.net.bean

class RefreshTokenRequestBean : BaseRequestBean() {
    var refreshToken: String? = null

    override fun needAccessToken() = false
}
