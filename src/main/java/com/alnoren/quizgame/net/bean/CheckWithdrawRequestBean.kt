/*
 * Asks whether item itemId may be withdrawn now; the answer is a Check status.
 */
package com.alnoren.quizgame.net.bean

class CheckWithdrawRequestBean : BaseRequestBean() {
    var itemId: Int = 0
}
