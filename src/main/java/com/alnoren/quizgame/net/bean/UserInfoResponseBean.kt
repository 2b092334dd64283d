/*
 * Answer of getUserInfo; the bind and unbind answers reuse UserInfoData. The phone and account
 * fields are null when absent.
 */
package com.alnoren.quizgame.net.bean

class UserInfoResponseBean : BaseResponseBean() {
    var data: UserInfoData? = null

    class UserInfoData {
        var userId: String = ""
        var userName: String? = null
        var phone: String? = null
        var aliAccount: String? = null
        var wxOpenId: String? = null
        var signInDays: Int = 0
    }
}
