package com.alnoren.quizgame.net.bean

/** type 0: normal sign-in (a sixth of the day's coins), 1: double (the day's full coins). */
class SignInRequestBean : BaseRequestBean() {
    var coin: Int = 0
    var type: Int = 0
}
