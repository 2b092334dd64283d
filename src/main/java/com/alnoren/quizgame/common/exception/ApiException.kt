package com.alnoren.quizgame.common.exception

/** A request the server answered with a non-zero errorCode. */
class ApiException(val code: Int, message: String?) : Exception(message)
