/*
 * Sends the quiz game's server calls. Most methods hand a request bean, a fixed endpoint path and
 * a response class to one shared pipeline. That pipeline serializes the bean to JSON, DES-encrypts
 * and signs it, posts it, and decrypts the reply with the same key. Before sending, a request that
 * needs an access token checks the shared token state in TokenRefreshManager: while the state is
 * pending or loading, the request parks an observer and is sent again on success, or cancelled on
 * cached. A reply with error code 3007 marks the state pending and parks the request the same way.
 * The feedback and server-time calls skip this pipeline.
 */
package com.alnoren.quizgame.net

import androidx.lifecycle.Observer
import com.android.volley.Request
import com.google.gson.GsonBuilder
import com.alnoren.quizgame.common.ConfigResult
import com.alnoren.quizgame.common.ConfigResult.ConfigCached
import com.alnoren.quizgame.common.ConfigResult.ConfigPending
import com.alnoren.quizgame.common.ConfigResult.ConfigSuccess
import com.alnoren.quizgame.common.ConfigResult.LoadingState
import com.alnoren.quizgame.common.crypto.QuizDesUtils
import com.alnoren.quizgame.common.http.CryptoRequest
import com.alnoren.quizgame.common.http.DataDecryptor
import com.alnoren.quizgame.common.http.GsonRequest
import com.alnoren.quizgame.common.http.ResponseCallback
import com.alnoren.quizgame.common.http.ResponseInterceptor
import com.alnoren.quizgame.common.http.StringRequest
import com.alnoren.quizgame.common.utils.Logger
import com.alnoren.quizgame.common.utils.RequestSignUtils
import com.alnoren.quizgame.net.bean.AliPayAuthInfoRequestBean
import com.alnoren.quizgame.net.bean.AliPayAuthInfoResponseBean
import com.alnoren.quizgame.net.bean.BaseCaptchaRequestBean
import com.alnoren.quizgame.net.bean.BaseRequestBean
import com.alnoren.quizgame.net.bean.BaseResponseBean
import com.alnoren.quizgame.net.bean.BindAccountRequestBean
import com.alnoren.quizgame.net.bean.BindAccountResponseBean
import com.alnoren.quizgame.net.bean.CashOutOrderRequestBean
import com.alnoren.quizgame.net.bean.CashOutOrderResponseBean
import com.alnoren.quizgame.net.bean.CashOutRuleRequestBean
import com.alnoren.quizgame.net.bean.CashOutRuleResponseBean
import com.alnoren.quizgame.net.bean.CheckWithdrawRequestBean
import com.alnoren.quizgame.net.bean.CheckWithdrawResponseBean
import com.alnoren.quizgame.net.bean.CoinInfoRequestBean
import com.alnoren.quizgame.net.bean.CoinInfoResponseBean
import com.alnoren.quizgame.net.bean.CoinOptRequestBean
import com.alnoren.quizgame.net.bean.CoinOptResponseBean
import com.alnoren.quizgame.net.bean.CoinOrderRequestBean
import com.alnoren.quizgame.net.bean.CoinOrderResponseBean
import com.alnoren.quizgame.net.bean.CommonActivityRequestBean
import com.alnoren.quizgame.net.bean.CommonActivityResponseBean
import com.alnoren.quizgame.net.bean.FeedbackRequestBean
import com.alnoren.quizgame.net.bean.FeedbackUploadRequestBean
import com.alnoren.quizgame.net.bean.FeedbackUploadResponseBean
import com.alnoren.quizgame.net.bean.LoginPhoneCaptchaResponseBean
import com.alnoren.quizgame.net.bean.LogoutAccountRequestBean
import com.alnoren.quizgame.net.bean.LogoutAccountResponseBean
import com.alnoren.quizgame.net.bean.RefreshTokenRequestBean
import com.alnoren.quizgame.net.bean.RequestWithdrawResponseBean
import com.alnoren.quizgame.net.bean.ServerTimeRequestBean
import com.alnoren.quizgame.net.bean.ServerTimeResponseBean
import com.alnoren.quizgame.net.bean.SignInInfoRequestBean
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.alnoren.quizgame.net.bean.SignInRequestBean
import com.alnoren.quizgame.net.bean.SignInResponseBean
import com.alnoren.quizgame.net.bean.UnbindAccountRequestBean
import com.alnoren.quizgame.net.bean.UnbindAccountResponseBean
import com.alnoren.quizgame.net.bean.UniversalBonusRequestBean
import com.alnoren.quizgame.net.bean.UniversalBonusResponseBean
import com.alnoren.quizgame.net.bean.UserAutoLoginRequestBean
import com.alnoren.quizgame.net.bean.UserInfoRequestBean
import com.alnoren.quizgame.net.bean.UserInfoResponseBean
import com.alnoren.quizgame.net.bean.UserRegisterRequestBean
import com.alnoren.quizgame.net.bean.UserRegisterResponseBean
import com.alnoren.quizgame.net.bean.WithdrawRequestBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object NetRequestManager : NetManager {

    /**
     * Exposes the object through the NetManager interface, so callers depend only on that type.
     */
    val instance: NetManager get() = this

    /**
     * Header names set by performRequestWithRetry; the Authorization and X-Signature headers both
     * carry the same signature value, and X-Auth-Token carries the bean's access token.
     */
    private val authorizationHeader = "Authorization"

    private val cryptoHeader = "X-Crypto"

    private val signatureHeader = "X-Signature"

    private val authTokenHeader = "X-Auth-Token"
    
    private val presetCode = "RV93Q25Q"

    /**
     * Turns an encrypted response body back into text with the per-request DES key. It only works
     * when given the same desKey that encrypted the request, which performRequestWithRetry ensures
     * by passing the key it read from the bean.
     */
    class ResponseDecryptor(private val desKey: String) : DataDecryptor {

        override fun decrypt(data: ByteArray): String {
            return QuizDesUtils.decryptToString(data, desKey)
        }
    }

    /**
     * Each wrapper below only binds an endpoint path and a response class. All the token handling,
     * encryption and signing happen in performRequest, so a new endpoint needs only a line like
     * this one.
     */
    override fun registerUser(requestBean: UserRegisterRequestBean, callback: ResponseCallback<UserRegisterResponseBean>) {
        performRequest("/ISO1880101", requestBean, UserRegisterResponseBean::class.java, callback)
    }

    override fun autoLoginUser(requestBean: UserAutoLoginRequestBean, callback: ResponseCallback<UserRegisterResponseBean>) {
        performRequest("/ISO1880102", requestBean, UserRegisterResponseBean::class.java, callback)
    }

    override fun bindAccount(requestBean: BindAccountRequestBean, callback: ResponseCallback<BindAccountResponseBean>) {
        performRequest("/ISO1880107", requestBean, BindAccountResponseBean::class.java, callback)
    }

    override fun unbindAccount(requestBean: UnbindAccountRequestBean, callback: ResponseCallback<UnbindAccountResponseBean>) {
        performRequest("/ISO1880108", requestBean, UnbindAccountResponseBean::class.java, callback)
    }

    override fun logoutAccount(requestBean: LogoutAccountRequestBean, callback: ResponseCallback<LogoutAccountResponseBean>) {
        performRequest("/ISO1880109", requestBean, LogoutAccountResponseBean::class.java, callback)
    }

    /**
     * Unlike the other wrappers, the path comes from the bean itself, so each captcha request type
     * chooses its own endpoint.
     */
    override fun requestCaptcha(requestBean: BaseCaptchaRequestBean, callback: ResponseCallback<LoginPhoneCaptchaResponseBean>) {
        performRequest(requestBean.requestPath, requestBean, LoginPhoneCaptchaResponseBean::class.java, callback)
    }

    override fun getCashOutRule(requestBean: CashOutRuleRequestBean, callback: ResponseCallback<CashOutRuleResponseBean>) {
        performRequest("/ISO1880520", requestBean, CashOutRuleResponseBean::class.java, callback)
    }

    override fun requestWithdraw(requestBean: WithdrawRequestBean, callback: ResponseCallback<RequestWithdrawResponseBean>) {
        performRequest("/ISO1880509", requestBean, RequestWithdrawResponseBean::class.java, callback)
    }

    override fun refreshToken(requestBean: RefreshTokenRequestBean, callback: ResponseCallback<UserRegisterResponseBean>) {
        performRequest("/ISO1880106", requestBean, UserRegisterResponseBean::class.java, callback)
    }

    override fun getCoinInfo(requestBean: CoinInfoRequestBean, callback: ResponseCallback<CoinInfoResponseBean>) {
        performRequest("/ISO1880211", requestBean, CoinInfoResponseBean::class.java, callback)
    }

    override fun getCoinOrder(requestBean: CoinOrderRequestBean, callback: ResponseCallback<CoinOrderResponseBean>) {
        performRequest("/ISO1880202", requestBean, CoinOrderResponseBean::class.java, callback)
    }

    override fun getSignInInfo(requestBean: SignInInfoRequestBean, callback: ResponseCallback<SignInInfoResponseBean>) {
        performRequest("/ISO1880514", requestBean, SignInInfoResponseBean::class.java, callback)
    }

    override fun signIn(requestBean: SignInRequestBean, callback: ResponseCallback<SignInResponseBean>) {
        performRequest("/ISO1880515", requestBean, SignInResponseBean::class.java, callback)
    }

    override fun getCoinOpt(requestBean: CoinOptRequestBean, callback: ResponseCallback<CoinOptResponseBean>) {
        performRequest("/ISO1880203", requestBean, CoinOptResponseBean::class.java, callback)
    }

    override fun getAliPayAuthInfo(requestBean: AliPayAuthInfoRequestBean, callback: ResponseCallback<AliPayAuthInfoResponseBean>) {
        performRequest("/ISO1880111", requestBean, AliPayAuthInfoResponseBean::class.java, callback)
    }

    override fun getCashOutOrder(requestBean: CashOutOrderRequestBean, callback: ResponseCallback<CashOutOrderResponseBean>) {
        performRequest("/ISO1880513", requestBean, CashOutOrderResponseBean::class.java, callback)
    }

    override fun checkWithdraw(requestBean: CheckWithdrawRequestBean, callback: ResponseCallback<CheckWithdrawResponseBean>) {
        performRequest("/ISO1880518", requestBean, CheckWithdrawResponseBean::class.java, callback)
    }

    override fun getUserInfo(requestBean: UserInfoRequestBean, callback: ResponseCallback<UserInfoResponseBean>) {
        performRequest("/ISO1880104", requestBean, UserInfoResponseBean::class.java, callback)
    }

    override fun getUniversalBonus(requestBean: UniversalBonusRequestBean, callback: ResponseCallback<UniversalBonusResponseBean>) {
        performRequest("/ISO1880519", requestBean, UniversalBonusResponseBean::class.java, callback)
    }

    /**
     * Runs on the main dispatcher so that the shared token state is read and written from one
     * thread. Only the network work itself moves to Dispatchers.IO.
     */
    private fun <T> performRequest(path: String, bean: BaseRequestBean, clazz: Class<T>, callback: ResponseCallback<T>) {
        Logger.d("NetManager", "performRequest: $path")
        GlobalScope.launch(Dispatchers.Main) {
            // Beans that need no token skip straight to sending, whatever the token state is.
            if (bean.needAccessToken()) {
                when (val login = TokenRefreshManager.refreshState().value) {
                    is ConfigCached -> {
                        // A cached state carrying error code 3008 ends the request with onCancel,
                        // and nothing is sent. Any other cached state is reset to pending, which
                        // always sends the request down the wait path below.
                        if (login.errorCode == 3008) {
                            callback.onCancel()
                            return@launch
                        }
                        TokenRefreshManager.refreshState().value = ConfigPending()
                    }
                }
                // Wait for the token state to settle before sending
                when (TokenRefreshManager.refreshState().value) {
                    is ConfigPending, is LoadingState -> {
                        // The request is parked, not dropped. observeLoginAndRetry calls
                        // performRequest again once the state settles, so every check here runs
                        // again.
                        observeLoginAndRetry(path, bean, clazz, callback)
                        return@launch
                    }
                }
            }
            // Called only once the token state has settled, so the bean picks up its token just
            // before serialization.
            bean.resetAccessToken()
            // The state's Int payload at send time becomes maxRetry. It is later compared with the
            // payload present when a 3007 reply arrives.
            val resultCode = getResultCode(TokenRefreshManager.refreshState().value)
            launch(Dispatchers.IO) {
                performRequestWithRetry(path, bean, clazz, resultCode, callback)
            }
        }
    }

    /**
     * Reads an Int payload or falls back to zero. For example, a result with data 2 gives 2, while
     * null or a non-Int payload gives 0.
     */
    override fun getResultCode(result: ConfigResult?): Int {
        return (result?.data as? Int) ?: 0
    }

    /**
     * Builds and executes one encrypted, signed POST. The interceptor decides whether a 3007 reply
     * is resent at once or waits for a token refresh.
     */
    private fun <T> performRequestWithRetry(path: String, bean: BaseRequestBean, clazz: Class<T>, maxRetry: Int, callback: ResponseCallback<T>) {
        val host = bean.requestProperty.host
        val apiKey = bean.requestProperty.apiKey
        val signKey = bean.requestProperty.signKey
        val desKey = bean.requestProperty.desKey
        val notifyUrl = bean.requestProperty.notifyUrl
        // With HTML escaping off, characters such as <, > and = stay literal, so the exact string
        // that is encrypted is also the one that is signed.
        val json = GsonBuilder().disableHtmlEscaping().create().toJson(bean)
        // The body holds only the encrypted bytes. The plaintext JSON is used only inside the
        // signature.
        val encryptData = QuizDesUtils.encrypt(json, desKey)
        // The timestamp changes on each attempt, so every resend gets a new query string and a new
        // signature.
        val queryString = "api_key=$apiKey&timestamp=${System.currentTimeMillis()}"
        val url = RequestSignUtils.buildUrl(host, path, queryString)
        // The signature covers the method, path, query string and plaintext JSON, not the
        // encrypted body, so the server must decrypt before it can verify.
        val signature = RequestSignUtils.sign(signKey, "POST", path, queryString, json)
        CryptoRequest.Builder<T>()
                .body(encryptData)
                .responseClass(clazz)
                .interceptor(object : ResponseInterceptor<T>() {
                    override fun intercept(responseBean: T): Boolean {
                        if (responseBean is BaseResponseBean) {
                            if (responseBean.errorCode == 3007) { // accessToken 过期
                                bean.needAccessToken()
                                // Puts the host and keys captured for this attempt back onto the
                                // bean, because any resend reads them from the bean again.
                                bean.requestProperty.host = host
                                bean.requestProperty.apiKey = apiKey
                                bean.requestProperty.signKey = signKey
                                bean.requestProperty.desKey = desKey
                                // The state change is posted to the main dispatcher, in keeping
                                // with the other writers of the token state.
                                GlobalScope.launch(Dispatchers.Main) {
                                    when (val tokenState = TokenRefreshManager.refreshState().value) {
                                        // With no state or a cached one, the state is marked
                                        // pending and carries over the current Int payload (zero
                                        // here, because neither case holds an Int via
                                        // getResultCode unless its data is one).
                                        null, is ConfigCached -> {
                                            TokenRefreshManager.refreshState().value = ConfigPending(getResultCode(TokenRefreshManager.refreshState().value))
                                        }
                                        is ConfigSuccess -> {
                                            val errorCode = tokenState.data as? Int
                                            // If the success payload has moved past the value
                                            // captured at send time, the request is resent at
                                            // once. For example, with maxRetry 1 and payload 2 it
                                            // is resent; with payload 1 it is marked pending and
                                            // waits.
                                            if (errorCode == null || errorCode <= maxRetry) {
                                                TokenRefreshManager.refreshState().value = ConfigPending(getResultCode(TokenRefreshManager.refreshState().value))
                                            } else {
                                                performRequest(path, bean, clazz, callback)
                                                return@launch
                                            }
                                        }
                                    }
                                    // Reached for the null, cached and non-resent success cases,
                                    // and also when the state is already pending or loading, which
                                    // are left unchanged.
                                    observeLoginAndRetry(path, bean, clazz, callback)
                                }
                                // The return is true only for 3007 replies, the one case that is
                                // handled here. Any other reply, or a response that is not a
                                // BaseResponseBean, returns false.
                                return true
                            }
                        }
                        return false
                    }
                })
                .callback(callback)
                .method(Request.Method.POST)
                .url(url)
                .header(authTokenHeader, bean.accessToken)
                .header(signatureHeader, signature)
                .header(cryptoHeader, "des")
                .header(authorizationHeader, signature)
                .decryptor(ResponseDecryptor(desKey))
                .build()
                .execute()
    }

    /**
     * Waits for the token state to reach a final value. On ConfigSuccess the request starts over
     * through performRequest. On ConfigCached the callback gets onCancel. Pending and loading
     * values are ignored and observation continues. The observer removes itself before acting, so
     * each parked request reacts at most once.
     */
    private fun <T> observeLoginAndRetry(path: String, bean: BaseRequestBean, clazz: Class<T>, callback: ResponseCallback<T>) {
        val observer = object : Observer<ConfigResult> {
            override fun onChanged(result: ConfigResult?) {
                val succeeded = result is ConfigSuccess
                if (succeeded || result is ConfigCached) {
                    TokenRefreshManager.refreshState().removeObserver(this)
                    if (succeeded) {
                        performRequest(path, bean, clazz, callback)
                    } else if (result is ConfigCached) {
                        callback.onCancel()
                    }
                }
            }
        }
        // Uses observeForever because there is no lifecycle owner here. The observer stays
        // registered until it sees a success or cached value. Callers reach this from
        // main-dispatcher coroutines.
        TokenRefreshManager.refreshState().observeForever(observer)
    }

    /**
     * Posts the bean's form params unencrypted and unsigned to a fixed feedback path on the bean's
     * host. The raw response text goes to the callback.
     */
    override fun sendFeedback(requestBean: FeedbackRequestBean, callback: ResponseCallback<String>) {
        val url = StringBuilder(requestBean.requestProperty.host).apply {
            append("/userfeedback/interface/clientfeedback.jsp")
        }.toString()
        StringRequest.Builder()
                .callback(callback)
                .method(Request.Method.POST)
                .params(requestBean.params)
                .url(url)
                .build()
                .execute()
    }

    /**
     * Like sendFeedback, but the response is parsed as JSON into FeedbackUploadResponseBean.
     */
    override fun uploadFeedback(requestBean: FeedbackUploadRequestBean, callback: ResponseCallback<FeedbackUploadResponseBean>) {
        val url = StringBuilder(requestBean.requestProperty.host).apply {
            append("/userfeedback/interface/upload.jsp")
        }.toString()
        GsonRequest.Builder<FeedbackUploadResponseBean>()
                .responseClass(FeedbackUploadResponseBean::class.java)
                .callback(callback)
                .method(Request.Method.POST)
                .params(requestBean.params)
                .url(url)
                .build()
                .execute()
    }

    /**
     * A plain GET whose query is joined from the bean's fields as they stand. For example, cid 1,
     * aid 2, country X and timezone Y give
     * host/time/getCurrentTime?cid=1&aid=2&country=X&timezone=Y. It bypasses the token and
     * encryption pipeline.
     */
    override fun getServerTime(requestBean: ServerTimeRequestBean, callback: ResponseCallback<ServerTimeResponseBean>) {
        val url = StringBuilder(requestBean.requestProperty.host).apply {
            append("/time/getCurrentTime")
            append("?")
            append("cid=")
            append(requestBean.cid)
            append("&")
            append("aid=")
            append(requestBean.aid)
            append("&")
            append("country=")
            append(requestBean.country)
            append("&")
            append("timezone=")
            append(requestBean.timezone)
        }.toString()
        GsonRequest.Builder<ServerTimeResponseBean>()
                .responseClass(ServerTimeResponseBean::class.java)
                .callback(callback)
                .method(Request.Method.GET)
                .url(url)
                .build()
                .execute()
    }

    /**
     * Goes through the same token-aware, encrypted pipeline as the other wrappers.
     */
    override fun getCommonActivity(requestBean: CommonActivityRequestBean, callback: ResponseCallback<CommonActivityResponseBean>) {
        performRequest("/ISO1880526", requestBean, CommonActivityResponseBean::class.java, callback)
    }
}
