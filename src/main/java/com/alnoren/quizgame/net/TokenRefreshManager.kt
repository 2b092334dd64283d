/*
 * Keeps the user id and both tokens in a private prefs file and publishes token state through a
 * LiveData. saveLogin stores a login and posts a new generation. Setting ConfigPending on
 * refreshState starts at most one refresh call at a time. Its answer either stores the new tokens
 * or reports a failure code.
 */
package com.alnoren.quizgame.net

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.common.ConfigResult
import com.alnoren.quizgame.common.ConfigResult.ConfigCached
import com.alnoren.quizgame.common.ConfigResult.ConfigPending
import com.alnoren.quizgame.common.ConfigResult.ConfigSuccess
import com.alnoren.quizgame.common.http.ResponseCallback
import com.alnoren.quizgame.net.bean.RefreshTokenRequestBean
import com.alnoren.quizgame.net.bean.UserRegisterResponseBean
import com.android.volley.VolleyError

/**
 * Holds the session's tokens (kept in prefs) and the token state that requests wait on.
 * Setting ConfigPending starts a refresh through NetRequestManager.refreshToken; a new token gives
 * ConfigSuccess(generation), a failed refresh ConfigCached(errorCode) (3008: session ended).
 */
object TokenRefreshManager {

    private const val KEY_USER_ID = "user_id"
    private const val KEY_ACCESS_TOKEN = "access_token"
    private const val KEY_REFRESH_TOKEN = "refresh_token"

    /**
     * Resolved on first use, so ActivityTracker must have its context before any token is read or
     * stored.
     */
    private val prefs by lazy { ActivityTracker.getContext().getSharedPreferences("net_token", Context.MODE_PRIVATE) }

    // Counts the tokens received; the value of ConfigSuccess
    private var generation = 0
    /**
     * True while a refresh call is out; any further ConfigPending values are ignored until its
     * answer arrives.
     */
    private var refreshing = false

    private val state = object : MutableLiveData<ConfigResult>() {
        override fun setValue(value: ConfigResult?) {
            super.setValue(value)
            // super runs first, so observers see ConfigPending before refresh may replace it. With
            // no refresh token stored, ConfigCached(3008) follows at once inside this same call.
            if (value is ConfigPending) refresh()
        }
    }

    /**
     * Read from prefs on every access; null before the first login and after clear.
     */
    val userId: String? get() = prefs.getString(KEY_USER_ID, null)

    val accessToken: String? get() = prefs.getString(KEY_ACCESS_TOKEN, null)

    val refreshToken: String? get() = prefs.getString(KEY_REFRESH_TOKEN, null)

    fun refreshState(): MutableLiveData<ConfigResult> = state

    fun saveLogin(data: UserRegisterResponseBean.UserData) {
        store(data)
        // Uses postValue, so saveLogin may run off the main thread; for example, generation 2
        // becomes ConfigSuccess(3).
        state.postValue(ConfigSuccess(++generation))
    }

    fun clear() {
        // Removes the ids and tokens only; state and generation keep their values.
        prefs.edit().clear().apply()
    }

    private fun store(data: UserRegisterResponseBean.UserData) {
        prefs.edit()
            .putString(KEY_USER_ID, data.userId)
            .putString(KEY_ACCESS_TOKEN, data.accessToken)
            .putString(KEY_REFRESH_TOKEN, data.refreshToken)
            .apply()
    }

    private fun refresh() {
        if (refreshing) return
        val token = refreshToken ?: run {
            state.value = ConfigCached(3008)
            return
        }
        refreshing = true
        val bean = RefreshTokenRequestBean().also { it.refreshToken = token }
        NetRequestManager.instance.refreshToken(bean, object : ResponseCallback<UserRegisterResponseBean> {
            override fun onSuccess(response: UserRegisterResponseBean) {
                refreshing = false
                val data = response.data
                if (response.errorCode == 0 && data != null) {
                    store(data)
                    state.value = ConfigSuccess(++generation)
                } else {
                    state.value = ConfigCached(response.errorCode)
                }
            }

            override fun onError(error: VolleyError) {
                refreshing = false
                // Passes the HTTP status when the server answered, else -1, as on a timeout or
                // with no connection.
                state.value = ConfigCached(error.networkResponse?.statusCode ?: -1)
            }
        })
    }
}
