package com.alnoren.quizgame.common.event

/**
 * A LiveData payload that is handled once: getContentIfNotHandled gives it the first time only,
 * peekContent always.
 */
open class Resource<out T>(val data: T?, val error: Throwable? = null) {

    private var hasBeenHandled = false

    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return data
    }

    fun peekContent(): T? = data
}
