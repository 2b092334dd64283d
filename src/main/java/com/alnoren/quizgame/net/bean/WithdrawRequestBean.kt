/*
 * Asks to withdraw item itemId's amount for its coins to the given account.
 */
package com.alnoren.quizgame.net.bean

class WithdrawRequestBean : BaseRequestBean() {
    var itemId: Int = 0
    var coins: Int = 0
    var account: String? = null
    var realName: String? = null
    var type: Int = 0
    var amount: Double = 0.0
    var payType: Int = 0
}
