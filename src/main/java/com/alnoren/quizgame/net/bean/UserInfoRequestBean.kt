/*
 * Request for getUserInfo; it adds no fields and needs the access token.
 */
package com.alnoren.quizgame.net.bean

class UserInfoRequestBean : BaseRequestBean()
