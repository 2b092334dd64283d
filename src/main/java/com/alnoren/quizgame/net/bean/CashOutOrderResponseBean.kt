/*
 * Answer of getCashOutOrder: withdraw orders, a list that defaults to empty.
 */
package com.alnoren.quizgame.net.bean

class CashOutOrderResponseBean : BaseResponseBean() {
    var data: CashOutOrderData? = null

    class CashOutOrderData {
        var orders: List<RequestWithdrawResponseBean.WithdrawOrder> = emptyList()
    }
}
