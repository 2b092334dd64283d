package com.alnoren.quizgame.common.event

import androidx.lifecycle.MutableLiveData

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

/**
 * Hands [event] to the observers now, then leaves an empty Resource, so a page that observes
 * again later (back from another page) does not act on the same event twice.
 */
fun <T> MutableLiveData<Resource<T>>.emit(event: T) {
    value = Resource(event)
    value = Resource(null)
}
