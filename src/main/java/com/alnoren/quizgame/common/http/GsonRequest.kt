/*
 * Builds a Volley request that sends the form params through BaseRequest and maps the response
 * body to the response class with Gson. A malformed body becomes a ParseError for the callback's
 * onError. Unlike CryptoRequest, it has no decryptor, no interceptor and no raw body.
 */
package com.alnoren.quizgame.common.http

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson

/** Sends form params and parses the plain JSON answer into the response class. */
class GsonRequest<T> private constructor(builder: Builder<T>) : BaseRequest<T>(
    builder.method, builder.url, builder.callback, builder.params
) {
    private val clazz = builder.clazz

    override fun parseNetworkResponse(response: NetworkResponse): Response<T> {
        return try {
            // The response charset header is not consulted here, so the body is always read as
            // UTF-8.
            val json = String(response.data, Charsets.UTF_8)
            Response.success(Gson().fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: Exception) {
            Response.error(ParseError(e))
        }
    }

    class Builder<T> {
        /**
         * 0 is Volley's Request.Method.GET. Volley sends getParams() as a body only for methods
         * such as POST or PUT, so with GET the params are not sent.
         */
        internal var method = 0
        internal var url = ""
        internal var clazz: Class<T>? = null
        internal var params: Map<String, String>? = null
        internal var callback: ResponseCallback<T>? = null

        fun responseClass(clazz: Class<T>) = apply { this.clazz = clazz }
        fun callback(callback: ResponseCallback<T>) = apply { this.callback = callback }
        fun method(method: Int) = apply { this.method = method }
        fun params(params: Map<String, String>) = apply { this.params = params }
        fun url(url: String) = apply { this.url = url }
        fun build() = GsonRequest(this)
    }
}
