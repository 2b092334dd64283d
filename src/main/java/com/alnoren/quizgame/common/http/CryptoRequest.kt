/*
 * Builds a Volley request from a Builder, and BaseRequest sends the raw body as
 * application/octet-stream. The response bytes pass through the optional decryptor, or are read as
 * UTF-8 without one, and Gson maps the result to the response class. A decryption or parse failure
 * becomes a ParseError, which reaches the callback's onError. A parsed response meets the
 * interceptor first, and the interceptor can keep it from the callback.
 */
package com.alnoren.quizgame.common.http

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson

/** Sends an encrypted body and parses the decrypted JSON answer into the response class. */
class CryptoRequest<T> private constructor(builder: Builder<T>) : BaseRequest<T>(
    builder.method, builder.url, builder.callback, null, builder.headers, builder.body
) {
    private val clazz = builder.clazz
    private val interceptor = builder.interceptor
    private val decryptor = builder.decryptor

    override fun parseNetworkResponse(response: NetworkResponse): Response<T> {
        return try {
            // Any exception from decrypt or Gson is turned into a ParseError below, so it never
            // escapes the network thread.
            val json = decryptor?.decrypt(response.data) ?: String(response.data, Charsets.UTF_8)
            Response.success(Gson().fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: Exception) {
            Response.error(ParseError(e))
        }
    }

    /**
     * Delivery is suppressed only when an interceptor returns true. A missing interceptor counts
     * as false.
     */
    override fun intercept(response: T): Boolean = interceptor?.intercept(response) == true

    class Builder<T> {
        /**
         * 1 is Volley's Request.Method.POST, a method for which Volley sends the body.
         */
        internal var method = 1
        internal var url = ""
        internal var body: ByteArray? = null
        internal var clazz: Class<T>? = null
        internal var interceptor: ResponseInterceptor<T>? = null
        internal var callback: ResponseCallback<T>? = null
        internal var decryptor: DataDecryptor? = null
        internal val headers = HashMap<String, String>()

        fun body(body: ByteArray) = apply { this.body = body }
        fun responseClass(clazz: Class<T>) = apply { this.clazz = clazz }
        fun interceptor(interceptor: ResponseInterceptor<T>) = apply { this.interceptor = interceptor }
        fun callback(callback: ResponseCallback<T>) = apply { this.callback = callback }
        fun method(method: Int) = apply { this.method = method }
        fun url(url: String) = apply { this.url = url }
        /**
         * A null value leaves the header out, so optional headers can be chained without checks.
         */
        fun header(name: String, value: String?) = apply { if (value != null) headers[name] = value }
        fun decryptor(decryptor: DataDecryptor) = apply { this.decryptor = decryptor }
        fun build() = CryptoRequest(this)
    }
}
