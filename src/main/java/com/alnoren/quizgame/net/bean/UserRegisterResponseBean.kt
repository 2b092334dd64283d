package com.alnoren.quizgame.net.bean

/** Answer of register, auto-login and token refresh. */
class UserRegisterResponseBean : BaseResponseBean() {
    var data: UserData? = null

    class UserData {
        var userId: String = ""
        var accessToken: String = ""
        var refreshToken: String = ""
        var newUser: Boolean = false
    }
}
