/*
 * The bonus config and the sign-in info are held as LiveData that other code observes. An observer
 * on UserViewModel's userState starts both loads whenever a successful login result arrives.
 * Callers can also reload either one and learn through the optional done callback whether new data
 * came. claimActivity posts a claim and, on a grant, reloads the bonus config, so observers of
 * bonusConfig see the new count. The observer is attached in init and detached in onCleared.
 */
package com.alnoren.quizgame.function.sync

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.android.volley.VolleyError
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.ConfigResult
import com.alnoren.quizgame.common.event.Resource
import com.alnoren.quizgame.common.http.ResponseCallback
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.net.NetRequestManager
import com.alnoren.quizgame.net.NetRequester
import com.alnoren.quizgame.net.bean.CommonActivityRequestBean
import com.alnoren.quizgame.net.bean.CommonActivityResponseBean
import com.alnoren.quizgame.net.bean.SignInInfoRequestBean
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean.SignInInfoData
import com.alnoren.quizgame.net.bean.UniversalBonusRequestBean
import com.alnoren.quizgame.net.bean.UniversalBonusResponseBean
import com.alnoren.quizgame.net.bean.UniversalBonusResponseBean.BonusDTO

/**
 * Server-side properties shared by the app: the bonus config (getUniversalBonus) and the sign-in
 * info (getSignInInfo). Both load once the user is logged in, and again on request.
 */
class GlobalPropertyViewModel : ViewModel() {

    private val bonus = MutableLiveData<BonusDTO>()
    val bonusConfig: LiveData<BonusDTO>
        get() = bonus

    /**
     * Only successful answers are written here, so the value stays null until the first successful
     * load.
     */
    private val signInInfo = MutableLiveData<SignInInfoData?>()

    private val userState = AppViewModelProvider.get(UserViewModel::class.java).userState
    /**
     * observeForever also delivers a value userState already holds, so a login that finished
     * before this view model was created still triggers both loads.
     */
    private val userObserver = Observer<Resource<ConfigResult>> {
        if (it?.data is ConfigResult.ConfigSuccess) {
            loadBonus()
            loadSignInInfo()
        }
    }

    init {
        userState.observeForever(userObserver)
    }

    fun getSignInInfo(): LiveData<SignInInfoData?> = signInInfo

    /** Fetches the bonus config; [done] gets whether it arrived. */
    fun loadBonus(done: ((Boolean) -> Unit)? = null) {
        NetRequestManager.instance.getUniversalBonus(UniversalBonusRequestBean(),
            object : ResponseCallback<UniversalBonusResponseBean> {
                override fun onSuccess(response: UniversalBonusResponseBean) {
                    val data = response.data
                    // A failed or empty answer keeps the previous config. For example, errorCode 0
                    // with null data leaves bonus unchanged and passes false to done.
                    if (response.errorCode == 0 && data != null) bonus.value = data
                    done?.invoke(response.errorCode == 0 && data != null)
                }

                override fun onError(error: VolleyError) {
                    done?.invoke(false)
                }

                override fun onCancel() {
                    done?.invoke(false)
                }
            })
    }

    /** Fetches the sign-in info; [done] gets whether it arrived. */
    fun loadSignInInfo(done: ((Boolean) -> Unit)? = null) {
        NetRequestManager.instance.getSignInInfo(SignInInfoRequestBean(),
            object : ResponseCallback<SignInInfoResponseBean> {
                override fun onSuccess(response: SignInInfoResponseBean) {
                    val data = response.data
                    // As with the bonus config, a failed load keeps the last sign-in info rather
                    // than clearing it.
                    if (response.errorCode == 0 && data != null) signInInfo.value = data
                    done?.invoke(response.errorCode == 0 && data != null)
                }

                override fun onError(error: VolleyError) {
                    done?.invoke(false)
                }

                override fun onCancel() {
                    done?.invoke(false)
                }
            })
    }

    /**
     * Claims the day's activity of [type] (2 red packet, 5 to 7 meals); [done] gets whether the
     * server granted it. A grant reloads the bonus config, which counts the claim.
     */
    fun claimActivity(type: Int, done: (Boolean) -> Unit) {
        val request = CommonActivityRequestBean()
        request.activityType = arrayListOf(type)
        NetRequester.request(request, object : ResponseCallback<CommonActivityResponseBean> {
            override fun onSuccess(response: CommonActivityResponseBean) {
                // done runs right after the reload is started, not after it finishes, so
                // bonusConfig may still hold the old count when done is called.
                if (response.errorCode == 0) loadBonus()
                done(response.errorCode == 0)
            }

            override fun onError(error: VolleyError) {
                done(false)
            }
        })
    }

    override fun onCleared() {
        // The forever observer references this view model, so it must be removed here, or
        // userState would keep it alive and keep starting loads.
        userState.removeObserver(userObserver)
    }
}
