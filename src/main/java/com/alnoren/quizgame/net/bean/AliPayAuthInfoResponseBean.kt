/*
 * Answer of getAliPayAuthInfo; authInfo defaults to empty when the server sends none.
 */
package com.alnoren.quizgame.net.bean

class AliPayAuthInfoResponseBean : BaseResponseBean() {
    var data: AuthInfo? = null

    class AuthInfo {
        var authInfo: String = ""
    }
}
