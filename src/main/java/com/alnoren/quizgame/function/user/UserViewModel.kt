package com.alnoren.quizgame.function.user

import android.app.Application
import android.content.Context
import android.os.Looper
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alipay.sdk.auth.AliPayAuth
import com.alnoren.quizgame.common.ConfigResult
import com.alnoren.quizgame.common.RequestState
import com.alnoren.quizgame.common.ViewState
import com.alnoren.quizgame.common.event.Resource
import com.alnoren.quizgame.common.event.emit
import com.alnoren.quizgame.common.http.ResponseCallback
import com.alnoren.quizgame.common.utils.AppUtils
import com.alnoren.quizgame.net.NetRequestManager
import com.alnoren.quizgame.net.TokenRefreshManager
import com.alnoren.quizgame.net.bean.AliPayAuthInfoRequestBean
import com.alnoren.quizgame.net.bean.AliPayAuthInfoResponseBean
import com.alnoren.quizgame.net.bean.BaseResponseBean
import com.alnoren.quizgame.net.bean.BindAccountRequestBean
import com.alnoren.quizgame.net.bean.BindAccountResponseBean
import com.alnoren.quizgame.net.bean.CoinInfoRequestBean
import com.alnoren.quizgame.net.bean.CoinInfoResponseBean
import com.alnoren.quizgame.net.bean.LogoutAccountRequestBean
import com.alnoren.quizgame.net.bean.LogoutAccountResponseBean
import com.alnoren.quizgame.net.bean.UserAutoLoginRequestBean
import com.alnoren.quizgame.net.bean.UserInfoRequestBean
import com.alnoren.quizgame.net.bean.UserInfoResponseBean
import com.alnoren.quizgame.net.bean.UserRegisterRequestBean
import com.alnoren.quizgame.net.bean.UserRegisterResponseBean
import com.android.volley.VolleyError
import com.tencent.mm.opensdk.auth.WeChatAuth

/**
 * The user session: registers on the first start, logs in with the stored token afterwards, then
 * loads the user's info and coins from the server.
 */
class UserViewModel(app: Application) : AndroidViewModel(app) {

    private val net = NetRequestManager.instance

    private val user = MutableLiveData<UserBean>()
    val userInfo: LiveData<UserBean> get() = user

    // Login answer: ConfigSuccess(user) or ConfigCached(errorCode); null before the first answer
    private val userStateData = MutableLiveData<Resource<ConfigResult>>()
    val userState: LiveData<Resource<ConfigResult>> get() = userStateData

    // User info and coins: ConfigSuccess(user) once loaded, ConfigCached(errorCode) on failure
    private val configStateData = MutableLiveData<Resource<ConfigResult>>()

    // The same progress for pages; ConfigCached(1) means the start-up failed
    private val loadingData = MutableLiveData<Resource<ViewState>>()
    val loadingState: LiveData<Resource<ViewState>> get() = loadingData

    private val loginData = MutableLiveData<Resource<RequestState>>()
    val loginState: LiveData<Resource<RequestState>> get() = loginData

    private var userName: String? = null
    private var refreshing = false

    /** The signed-in user's id, else the one stored by the last start. */
    val userId: String?
        get() = user.value?.serverUserId ?: TokenRefreshManager.userId

    init {
        refresh(true, null)
    }

    fun configState(): LiveData<Resource<ConfigResult>> = configStateData

    /** The id of the current session's user; null before the login succeeded. */
    fun getSessionId(): String? = user.value?.serverUserId

    fun getUserName(): String? = userName

    /** Logs in again when [force] is set or no [user] is given; else reloads [user]'s info and coins. */
    fun refresh(force: Boolean, user: UserBean?) {
        if (refreshing) return
        refreshing = true
        loadingData.set(Resource(ViewState.LoadingState))
        if (force || user == null) startSession() else loadUser(user)
    }

    /** Raises the local balance; the server is credited by the caller's own request. */
    fun cashIn(amount: Int) {
        val bean = user.value ?: return
        val coins = bean.coinInfoData.value ?: return
        bean.coinInfoData.set(CoinInfo(coins.existingCoin + amount, coins.totalCoin + amount))
    }

    /** Sets the balance that the server gave; userInfo's observers hear it too. */
    fun updateCoinInfo(coins: CoinInfo) {
        val bean = user.value ?: return
        bean.coinInfoData.set(coins)
        user.set(bean)
    }

    /** The sign-in dialog's success: the server already granted [coins]. */
    fun signIn(coins: Int) {
        cashIn(coins)
    }

    /** Ends the session on the server and starts a new one. */
    fun confirmLogout(fragment: Fragment) {
        net.logoutAccount(LogoutAccountRequestBean(), callback<LogoutAccountResponseBean>({
            TokenRefreshManager.clear()
            refresh(true, null)
        }, {}))
    }

    /** Binds an Alipay (6) or WeChat (13) account through the sign-in service's auth code. */
    fun login(context: Context, type: Int) {
        loginData.emit(RequestState.LoadingState(type))
        val bind: (String?) -> Unit = { code ->
            if (code == null) loginData.emit(RequestState.RequestError(type, -1)) else bindAccount(type, code)
        }
        if (type == 6) {
            net.getAliPayAuthInfo(AliPayAuthInfoRequestBean(), callback<AliPayAuthInfoResponseBean>({
                AliPayAuth.auth(context, it.data?.authInfo ?: "", bind)
            }, { loginData.emit(RequestState.RequestError(type, it)) }))
        } else {
            WeChatAuth.auth(context, bind)
        }
    }

    private fun bindAccount(type: Int, code: String) {
        val request = BindAccountRequestBean().apply {
            this.type = type
            account = code
        }
        net.bindAccount(request, callback<BindAccountResponseBean>({
            loginData.emit(RequestState.PersistentSuccess(type))
        }, { loginData.emit(RequestState.RequestError(type, it)) }))
    }

    private fun startSession() {
        val onLogin = callback<UserRegisterResponseBean>({
            val data = it.data ?: return@callback loginFailed(-1)
            TokenRefreshManager.saveLogin(data)
            val bean = UserBean(data.userId)
            user.set(bean)
            userStateData.set(Resource(ConfigResult.ConfigSuccess(bean)))
            loadUser(bean)
        }, ::loginFailed)
        val storedId = TokenRefreshManager.userId
        if (storedId == null) {
            val request = UserRegisterRequestBean().apply {
                deviceId = Settings.Secure.getString(getApplication<Application>().contentResolver, Settings.Secure.ANDROID_ID)
                channel = AppUtils.getAppChannel(getApplication())
            }
            net.registerUser(request, onLogin)
        } else {
            val request = UserAutoLoginRequestBean().apply {
                userId = storedId
                refreshToken = TokenRefreshManager.refreshToken
            }
            net.autoLoginUser(request, onLogin)
        }
    }

    private fun loadUser(bean: UserBean) {
        net.getUserInfo(UserInfoRequestBean(), callback<UserInfoResponseBean>({ info ->
            userName = info.data?.userName
            net.getCoinInfo(CoinInfoRequestBean(), callback<CoinInfoResponseBean>({
                val coins = it.data ?: return@callback loadFailed(-1)
                bean.coinInfoData.set(CoinInfo(coins.existingCoin, coins.totalCoin))
                refreshing = false
                configStateData.set(Resource(ConfigResult.ConfigSuccess(bean)))
                loadingData.set(Resource(ViewState.ConfigSuccess))
            }, ::loadFailed))
        }, ::loadFailed))
    }

    private fun loginFailed(errorCode: Int) {
        userStateData.set(Resource(ConfigResult.ConfigCached(errorCode)))
        loadFailed(errorCode)
    }

    private fun loadFailed(errorCode: Int) {
        refreshing = false
        configStateData.set(Resource(ConfigResult.ConfigCached(errorCode)))
        loadingData.set(Resource(ViewState.ConfigCached(1)))
    }

    /** A callback giving [onOk] the answers with errorCode 0 and [onFail] the error code otherwise. */
    private fun <T : BaseResponseBean> callback(onOk: (T) -> Unit, onFail: (Int) -> Unit) = object : ResponseCallback<T> {
        override fun onSuccess(response: T) {
            if (response.errorCode == 0) onOk(response) else onFail(response.errorCode)
        }

        override fun onError(error: VolleyError) {
            onFail(error.networkResponse?.statusCode ?: -1)
        }

        // The session could not be renewed
        override fun onCancel() {
            onFail(3008)
        }
    }

    private fun <T> MutableLiveData<T>.set(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) this.value = value else postValue(value)
    }
}
