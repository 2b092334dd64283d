package com.alnoren.quizgame.common.http

import com.alnoren.quizgame.common.ActivityTracker
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import java.io.File

/**
 * The part the app's requests share: form params, headers, an optional raw body, delivery to a
 * ResponseCallback and the one app-wide RequestQueue.
 */
abstract class BaseRequest<T>(
    method: Int,
    url: String,
    private val callback: ResponseCallback<T>?,
    private val params: Map<String, String>? = null,
    private val headers: Map<String, String> = emptyMap(),
    private val body: ByteArray? = null
) : Request<T>(method, url, null) {

    init {
        setShouldCache(false)
    }

    fun execute() {
        queue.add(this)
    }

    /** true when the response was taken over and the callback must not see it. */
    protected open fun intercept(response: T): Boolean = false

    override fun deliverResponse(response: T) {
        if (intercept(response)) return
        callback?.onSuccess(response)
        callback?.onFinish()
    }

    override fun deliverError(error: VolleyError) {
        callback?.onError(error)
        callback?.onFinish()
    }

    override fun getParams(): Map<String, String>? = params

    override fun getHeaders(): Map<String, String> = headers

    override fun getBody(): ByteArray? = body ?: super.getBody()

    override fun getBodyContentType(): String =
        if (body != null) "application/octet-stream" else super.getBodyContentType()

    companion object {
        // Built by hand: Volley.newRequestQueue also links the legacy Apache HTTP stack, which newer Android lacks
        private val queue: RequestQueue by lazy {
            RequestQueue(DiskBasedCache(File(ActivityTracker.getContext().cacheDir, "volley")), BasicNetwork(HurlStack()))
                .apply { start() }
        }
    }
}
