package com.alnoren.quizgame.net.bean

class CheckWithdrawResponseBean : BaseResponseBean() {
    var data: Check? = null

    /**
     * status 0: allowed, 1: once-only item already used, 2: no withdrawal left today, 3: not enough
     * coins, 4: needSignDays more sign-in days needed, 5: needBreakDays more days needed.
     */
    class Check {
        var status: Int = 0
        var needSignDays: Int = 0
        var needBreakDays: Int = 0
    }
}
