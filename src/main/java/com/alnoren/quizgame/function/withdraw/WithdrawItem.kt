package com.alnoren.quizgame.function.withdraw

/** One cash-out option: [coins] buy [amount] yuan; [type] 0 is a quick (small) withdrawal. */
data class WithdrawItem(val id: Int, val coins: Int, val amount: Double, val type: Int)
