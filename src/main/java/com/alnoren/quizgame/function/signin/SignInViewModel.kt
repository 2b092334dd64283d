package com.alnoren.quizgame.function.signin

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.RequestState
import com.alnoren.quizgame.common.event.Resource
import com.alnoren.quizgame.common.http.ResponseCallback
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.user.CoinInfo
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.net.NetRequestManager
import com.alnoren.quizgame.net.bean.SignInRequestBean
import com.alnoren.quizgame.net.bean.SignInResponseBean
import com.android.volley.VolleyError

/** Today's sign-in on the server. */
class SignInViewModel : ViewModel() {

    /** The last sign's outcome: PersistentSuccess(type) or RequestError(type, code). */
    val signState = MutableLiveData<Resource<RequestState>>()

    /**
     * Signs today in for [coin] coins; [type] 0 normal (a sixth of the day's coins), 1 double (all
     * of them). The server works the same amount out from the type.
     */
    fun sign(@Suppress("UNUSED_PARAMETER") coin: Int, type: Int) {
        val bean = SignInRequestBean().apply { this.type = type }
        NetRequestManager.instance.signIn(bean, object : ResponseCallback<SignInResponseBean> {
            override fun onSuccess(response: SignInResponseBean) {
                val result = response.data
                if (response.errorCode != 0 || result == null) {
                    signState.value = Resource(RequestState.RequestError(type, response.errorCode, response.message))
                    return
                }
                AppViewModelProvider.get(UserViewModel::class.java).userInfo.value
                        ?.coinInfoData?.value = CoinInfo(result.existingCoin, result.totalCoin)
                // The day is signed now: reload the sign-in info before telling the dialogs.
                AppViewModelProvider.get(GlobalPropertyViewModel::class.java).loadSignInInfo {
                    signState.value = Resource(RequestState.PersistentSuccess(type))
                }
            }

            override fun onError(error: VolleyError) {
                signState.value = Resource(RequestState.RequestError(type, null, error.message))
            }

            override fun onCancel() {
                signState.value = Resource(RequestState.RequestError(type, null))
            }
        })
    }
}
