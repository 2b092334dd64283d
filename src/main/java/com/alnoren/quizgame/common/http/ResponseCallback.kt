package com.alnoren.quizgame.common.http

import com.android.volley.VolleyError

/**
 * Result of one request, delivered on the main thread. onFinish follows onSuccess or onError;
 * onCancel is called instead when the request is dropped (the session's token can't be renewed).
 */
interface ResponseCallback<T> {

    fun onSuccess(response: T)

    fun onError(error: VolleyError)

    fun onFinish() {}

    fun onCancel() {}
}
