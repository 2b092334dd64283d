/*
 * Answer of getCoinOrder: coin records, each with an amount, a description and a time, in a list
 * that defaults to empty.
 */
package com.alnoren.quizgame.net.bean

class CoinOrderResponseBean : BaseResponseBean() {
    var data: CoinOrderData? = null

    class CoinOrderData {
        var orders: List<CoinOrder> = emptyList()
    }

    class CoinOrder {
        var amount: Int = 0
        var description: String? = null
        var time: Long = 0
    }
}
