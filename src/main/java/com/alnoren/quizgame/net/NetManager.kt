/*
 * Declares the app's server calls. Each one takes a request bean and answers later through a
 * ResponseCallback: onSuccess gets a parsed answer and onError gets a VolleyError. Answer beans
 * extend BaseResponseBean, so callers check errorCode as well as onSuccess. TokenRefreshManager,
 * for one, treats a non-zero code or null data as a failed refresh.
 */
package com.alnoren.quizgame.net

import com.alnoren.quizgame.common.ConfigResult
import com.alnoren.quizgame.common.http.ResponseCallback
import com.alnoren.quizgame.net.bean.*

/** The app's client of its server; NetRequestManager is the one implementation. */
interface NetManager {
    // Register, auto-login and token refresh all answer with UserRegisterResponseBean. Their
    // request beans return false from needAccessToken, so resetAccessToken leaves their
    // accessToken null.
    fun registerUser(requestBean: UserRegisterRequestBean, callback: ResponseCallback<UserRegisterResponseBean>)
    fun autoLoginUser(requestBean: UserAutoLoginRequestBean, callback: ResponseCallback<UserRegisterResponseBean>)
    fun bindAccount(requestBean: BindAccountRequestBean, callback: ResponseCallback<BindAccountResponseBean>)
    fun unbindAccount(requestBean: UnbindAccountRequestBean, callback: ResponseCallback<UnbindAccountResponseBean>)
    fun logoutAccount(requestBean: LogoutAccountRequestBean, callback: ResponseCallback<LogoutAccountResponseBean>)
    fun requestCaptcha(requestBean: BaseCaptchaRequestBean, callback: ResponseCallback<LoginPhoneCaptchaResponseBean>)
    fun getCashOutRule(requestBean: CashOutRuleRequestBean, callback: ResponseCallback<CashOutRuleResponseBean>)
    fun requestWithdraw(requestBean: WithdrawRequestBean, callback: ResponseCallback<RequestWithdrawResponseBean>)
    // TokenRefreshManager.refresh calls this while its refreshing flag is set, and only its
    // callbacks clear that flag. An implementation must call one of them every time, or no later
    // refresh can start.
    fun refreshToken(requestBean: RefreshTokenRequestBean, callback: ResponseCallback<UserRegisterResponseBean>)
    fun getCoinInfo(requestBean: CoinInfoRequestBean, callback: ResponseCallback<CoinInfoResponseBean>)
    fun getCoinOrder(requestBean: CoinOrderRequestBean, callback: ResponseCallback<CoinOrderResponseBean>)
    fun getSignInInfo(requestBean: SignInInfoRequestBean, callback: ResponseCallback<SignInInfoResponseBean>)
    fun signIn(requestBean: SignInRequestBean, callback: ResponseCallback<SignInResponseBean>)
    fun getCoinOpt(requestBean: CoinOptRequestBean, callback: ResponseCallback<CoinOptResponseBean>)
    fun getAliPayAuthInfo(requestBean: AliPayAuthInfoRequestBean, callback: ResponseCallback<AliPayAuthInfoResponseBean>)
    fun getCashOutOrder(requestBean: CashOutOrderRequestBean, callback: ResponseCallback<CashOutOrderResponseBean>)
    fun checkWithdraw(requestBean: CheckWithdrawRequestBean, callback: ResponseCallback<CheckWithdrawResponseBean>)
    fun getUserInfo(requestBean: UserInfoRequestBean, callback: ResponseCallback<UserInfoResponseBean>)
    fun getUniversalBonus(requestBean: UniversalBonusRequestBean, callback: ResponseCallback<UniversalBonusResponseBean>)
    // The one member without a callback: it returns its Int at once from a ConfigResult that may
    // be null.
    fun getResultCode(result: ConfigResult?): Int
    // Answers with a plain String rather than a bean.
    fun sendFeedback(requestBean: FeedbackRequestBean, callback: ResponseCallback<String>)
    fun uploadFeedback(requestBean: FeedbackUploadRequestBean, callback: ResponseCallback<FeedbackUploadResponseBean>)
    fun getServerTime(requestBean: ServerTimeRequestBean, callback: ResponseCallback<ServerTimeResponseBean>)
    fun getCommonActivity(requestBean: CommonActivityRequestBean, callback: ResponseCallback<CommonActivityResponseBean>)
}
