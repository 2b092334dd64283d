package com.alnoren.quizgame.net.bean

class SignInInfoResponseBean : BaseResponseBean() {
    var data: SignInInfoData? = null

    class SignInInfoData {
        /** Days signed in the current 7-day round. */
        var weekSignInDay: Int = 0
        /** 1 when today is signed. */
        var hadSigned: Int = 0
        var signInConfigs: List<SignInConfig> = emptyList()

        class SignInConfig {
            var dayOrder: Int = 0
            var coin: Int = 0
        }
    }
}
