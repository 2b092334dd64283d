package com.alnoren.quizgame.common

/**
 * State of a request the UI waits on. [type] tells which request it is (for the withdraw page:
 * 1 user info, 2 check, 3 items, 4 submit; for logins: the login type), [code] the server's error code.
 */
sealed class RequestState(val type: Int, val code: Int? = null, val message: String? = null) {
    class LoadingState(type: Int = 0) : RequestState(type)
    class PersistentSuccess(type: Int) : RequestState(type)
    class RequestError(type: Int, code: Int?, message: String? = null) : RequestState(type, code, message)
}
