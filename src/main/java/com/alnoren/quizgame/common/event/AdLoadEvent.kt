package com.alnoren.quizgame.common.event

/**
 * The result of one ad load for a position (scene); errorCode 24 means the click limit was reached.
 */
sealed class AdLoadEvent(val scene: Int, val errorCode: Int) {
    class AdLoadSuccess(scene: Int) : AdLoadEvent(scene, 0)
    class AdLoadFail(scene: Int, errorCode: Int) : AdLoadEvent(scene, errorCode)
}
