/*
 * Answer of signIn: the coins granted, the round's sign-in day count and both coin totals.
 */
package com.alnoren.quizgame.net.bean

class SignInResponseBean : BaseResponseBean() {
    var data: SignInResult? = null

    class SignInResult {
        var coin: Int = 0
        var weekSignInDay: Int = 0
        var existingCoin: Int = 0
        var totalCoin: Int = 0
    }
}
