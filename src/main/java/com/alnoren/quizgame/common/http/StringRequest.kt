/*
 * Builds a Volley request that sends form params and hands the response body to the callback as
 * text, without any parsing step.
 */
package com.alnoren.quizgame.common.http

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser

/** Sends form params and hands the answer over as text. */
class StringRequest private constructor(builder: Builder) : BaseRequest<String>(
    builder.method, builder.url, builder.callback, builder.params
) {
    override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
        // The charset comes from the Content-Type header and falls back to UTF-8 when none is
        // given. For example, "text/plain; charset=ISO-8859-1" decodes as Latin-1.
        val text = String(response.data, charset(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response))
    }

    class Builder {
        /**
         * 0 is GET, so set a method that carries a body for the params to be sent.
         */
        internal var method = 0
        internal var url = ""
        internal var params: Map<String, String>? = null
        internal var callback: ResponseCallback<String>? = null

        fun callback(callback: ResponseCallback<String>) = apply { this.callback = callback }
        fun method(method: Int) = apply { this.method = method }
        fun params(params: Map<String, String>) = apply { this.params = params }
        fun url(url: String) = apply { this.url = url }
        fun build() = StringRequest(this)
    }
}
