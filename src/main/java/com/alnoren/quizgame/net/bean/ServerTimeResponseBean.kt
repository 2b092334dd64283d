package com.alnoren.quizgame.net.bean

class ServerTimeResponseBean : BaseResponseBean() {
    /** Milliseconds since the epoch. */
    var currentTime: Long = 0
}
