package com.alnoren.quizgame.common.http

/** Sees a parsed response before the callback; returning true means it took the response over. */
abstract class ResponseInterceptor<T> {
    abstract fun intercept(responseBean: T): Boolean
}
