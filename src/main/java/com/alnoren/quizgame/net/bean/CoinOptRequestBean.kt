package com.alnoren.quizgame.net.bean

/** Credits (amount > 0) or debits (amount < 0) coins. */
class CoinOptRequestBean : BaseRequestBean() {
    var coinCode: String = "coin"
    var amount: Int = 0
    var description: String? = null
}
