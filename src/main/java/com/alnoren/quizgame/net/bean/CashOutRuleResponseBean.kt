/*
 * Answer of getCashOutRule: the withdrawal items, each with an id, a money amount and a coin
 * count.
 */
package com.alnoren.quizgame.net.bean

class CashOutRuleResponseBean : BaseResponseBean() {
    var data: CashOutRuleData? = null

    class CashOutRuleData {
        var rules: List<CashOutRule> = emptyList()
    }

    /** type 0: new-user item, once per user. */
    class CashOutRule {
        var id: Int = 0
        var amount: Double = 0.0
        var coins: Int = 0
        var type: Int = 0
        /**
         * Sign-in days the item asks for; compare status 4 of CheckWithdrawResponseBean.
         */
        var needSignDays: Int = 0
    }
}
