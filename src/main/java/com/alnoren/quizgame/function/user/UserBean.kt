package com.alnoren.quizgame.function.user

import androidx.lifecycle.MutableLiveData

/** The signed-in user: server id and coin balance. */
class UserBean(val serverUserId: String) {

    val coinInfoData = MutableLiveData<CoinInfo?>()

    /** The balance the coin view last animated to. */
    var coinAnim: Int = 0
}
