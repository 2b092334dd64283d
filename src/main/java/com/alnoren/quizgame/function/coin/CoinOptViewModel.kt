/*
 * Turns the callback-based getCoinOpt request into a suspend function that either returns the
 * server's response or throws ApiException.
 */
package com.alnoren.quizgame.function.coin

import androidx.lifecycle.ViewModel
import com.android.volley.VolleyError
import com.alnoren.quizgame.common.exception.ApiException
import com.alnoren.quizgame.common.http.ResponseCallback
import com.alnoren.quizgame.net.NetRequestManager
import com.alnoren.quizgame.net.bean.CoinOptRequestBean
import com.alnoren.quizgame.net.bean.CoinOptResponseBean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Coin operations on the server (getCoinOpt).
 */
class CoinOptViewModel : ViewModel() {

    /**
     * Adds [amount] coins of [type] to the user's balance on the server.
     * @throws ApiException when the server refuses or the request fails
     */
    suspend fun addCoin(type: String, amount: Int, desc: String): CoinOptResponseBean =
        suspendCancellableCoroutine { cont ->
            val request = CoinOptRequestBean().apply {
                coinCode = type
                this.amount = amount
                description = desc
            }
            NetRequestManager.instance.getCoinOpt(request, object : ResponseCallback<CoinOptResponseBean> {
                override fun onSuccess(response: CoinOptResponseBean) {
                    // A continuation that was already resumed or cancelled must not be resumed
                    // again, so late callbacks are dropped.
                    if (!cont.isActive) return
                    // Only errorCode 0 counts as success; any other code becomes an ApiException
                    // carrying that code.
                    if (response.errorCode == 0) {
                        cont.resume(response)
                    } else {
                        cont.resumeWithException(ApiException(response.errorCode, "coin opt refused"))
                    }
                }

                override fun onError(error: VolleyError) {
                    // Network failures carry code -1, with the Volley error's text as the message.
                    if (cont.isActive) cont.resumeWithException(ApiException(-1, error.toString()))
                }

                override fun onCancel() {
                    // A cancelled request also ends as an ApiException with -1, so the suspended
                    // caller is resumed with a failure.
                    if (cont.isActive) cont.resumeWithException(ApiException(-1, "canceled"))
                }
            })
        }
}
