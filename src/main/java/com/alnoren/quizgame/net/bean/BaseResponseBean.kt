package com.alnoren.quizgame.net.bean

/** errorCode 0 is success; 3007: the access token has expired. */
open class BaseResponseBean {
    var errorCode: Int = 0
    var message: String? = null
}
