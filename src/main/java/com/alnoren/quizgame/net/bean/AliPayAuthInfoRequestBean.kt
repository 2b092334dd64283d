/*
 * Adds no fields; needAccessToken stays true, so resetAccessToken takes the session token.
 */
package com.alnoren.quizgame.net.bean

class AliPayAuthInfoRequestBean : BaseRequestBean()
