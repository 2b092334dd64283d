package com.alnoren.quizgame.net.bean

import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.net.TokenRefreshManager

/** Base of every request body. requestProperty and accessToken are not part of the JSON body. */
open class BaseRequestBean {

    @Transient
    val requestProperty = RequestProperty()

    @Transient
    var accessToken: String? = null

    open fun needAccessToken(): Boolean = true

    /** Takes the session's current access token (none for requests sent without one). */
    fun resetAccessToken() {
        accessToken = if (needAccessToken()) TokenRefreshManager.accessToken else null
    }

    /** Server settings, from res/values/server_settings.xml. */
    class RequestProperty {
        private val context = ActivityTracker.getContext()
        var host: String = context.getString(R.string.server_host)
        var apiKey: String = context.getString(R.string.server_api_key)
        var signKey: String = context.getString(R.string.server_sign_key)
        var desKey: String = context.getString(R.string.server_des_key)
        var notifyUrl: String = context.getString(R.string.server_notify_url)
    }
}
