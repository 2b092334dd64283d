/*
 * Answer of getCommonActivity; userGetTimes stays 0 when the server omits it.
 */
package com.alnoren.quizgame.net.bean

class CommonActivityResponseBean : BaseResponseBean() {
    var data: ActivityData? = null

    class ActivityData {
        var userGetTimes: Int = 0
    }
}
