package com.alnoren.quizgame.net.bean

/** Asks for a phone captcha; the path tells which kind. */
open class BaseCaptchaRequestBean(@Transient val requestPath: String = "/ISO1880110") : BaseRequestBean() {
    var phone: String? = null
}
