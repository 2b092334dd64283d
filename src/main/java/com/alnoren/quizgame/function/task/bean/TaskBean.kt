package com.alnoren.quizgame.function.task.bean

import androidx.lifecycle.MutableLiveData

/**
 * One daily task: type 1 sign-in, 2 red packet, 3 three meals. Status 0 can be done now, 1 waits
 * (e.g. not meal time), 3 is done for today. enabled is 1 when the server offers the task.
 */
class TaskBean(val group: Int, private val type: Int) {

    val statusData = MutableLiveData<Int?>()

    private var enabled = 0

    // Progress shown as "done/total", and the coins one completion gives
    var done = 0
        private set
    var total = 0
        private set
    var coin = 0
        private set

    fun status(): Int = statusData.value ?: 0

    fun type(): Int = type

    fun enabled(): Int = enabled

    fun update(status: Int, enabled: Int, done: Int, total: Int, coin: Int) {
        this.enabled = enabled
        this.done = done
        this.total = total
        this.coin = coin
        if (statusData.value != status) {
            statusData.value = status
        }
    }
}
