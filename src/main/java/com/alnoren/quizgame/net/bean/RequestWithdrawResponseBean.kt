/*
 * Answer of requestWithdraw: one order. CashOutOrderResponseBean lists orders of this same shape.
 */
package com.alnoren.quizgame.net.bean

class RequestWithdrawResponseBean : BaseResponseBean() {
    var data: WithdrawOrder? = null

    class WithdrawOrder {
        var orderId: String = ""
        var itemId: Int = 0
        var amount: Double = 0.0
        var coins: Int = 0
        var payType: Int = 0
        var status: Int = 0
        var time: Long = 0
        var existingCoin: Int = 0
    }
}
