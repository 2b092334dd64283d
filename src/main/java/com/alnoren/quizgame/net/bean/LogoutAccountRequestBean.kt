/*
 * Request for logoutAccount; it adds no fields and needs the access token.
 */
package com.alnoren.quizgame.net.bean

class LogoutAccountRequestBean : BaseRequestBean()
