package com.alnoren.quizgame.net.bean

/** type 6: Alipay, 13: WeChat, 1: phone (with captcha). */
class BindAccountRequestBean : BaseRequestBean() {
    var type: Int = 0
    var account: String? = null
    var captcha: String? = null
}
