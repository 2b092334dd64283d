/*
 * Answer of requestCaptcha; expireSeconds stays 0 when the server omits it.
 */
package com.alnoren.quizgame.net.bean

class LoginPhoneCaptchaResponseBean : BaseResponseBean() {
    var data: CaptchaData? = null

    class CaptchaData {
        var expireSeconds: Int = 0
    }
}
