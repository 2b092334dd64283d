/*
 * Answer of logoutAccount; it carries only the inherited errorCode and message.
 */
package com.alnoren.quizgame.net.bean

class LogoutAccountResponseBean : BaseResponseBean()
