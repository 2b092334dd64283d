package com.alnoren.quizgame.function.withdraw

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.RequestState
import com.alnoren.quizgame.common.event.Resource
import com.alnoren.quizgame.common.event.emit
import com.alnoren.quizgame.common.http.ResponseCallback
import com.alnoren.quizgame.config.ExchangeRateHolder
import com.alnoren.quizgame.function.user.CoinInfo
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.net.NetRequestManager
import com.alnoren.quizgame.net.bean.BaseResponseBean
import com.alnoren.quizgame.net.bean.CashOutRuleRequestBean
import com.alnoren.quizgame.net.bean.CashOutRuleResponseBean
import com.alnoren.quizgame.net.bean.CheckWithdrawRequestBean
import com.alnoren.quizgame.net.bean.CheckWithdrawResponseBean
import com.alnoren.quizgame.net.bean.RequestWithdrawResponseBean
import com.alnoren.quizgame.net.bean.UserInfoRequestBean
import com.alnoren.quizgame.net.bean.UserInfoResponseBean
import com.alnoren.quizgame.net.bean.WithdrawRequestBean
import com.android.volley.VolleyError
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The withdraw page's data: the user's bound accounts, the cash-out items, the check and the
 * withdraw request. withdrawState carries each request's state; its type is 1 user info,
 * 2 check, 3 items, 4 submit.
 */
class WithdrawViewModel : ViewModel() {

    val userInfoLiveData = MutableLiveData<UserInfoResponseBean.UserInfoData?>()
    val withdrawItemsLiveData = MutableLiveData<List<WithdrawItem>?>()
    val checkWithdrawLiveData = MutableLiveData<Resource<CheckWithdrawResponseBean.Check>>()
    val withdrawState = MutableLiveData<Resource<RequestState>>()

    /** The items as a list; observing it loads them when none are there yet. */
    val data: LiveData<ArrayList<WithdrawItem>> = object : MutableLiveData<ArrayList<WithdrawItem>>() {
        override fun onActive() {
            if (value == null) loadWithdrawItems()
        }
    }

    var selectedItem: WithdrawItem? = null
        private set

    /** Loads the bound accounts, then the items, so the items are offered for the pay type they set. */
    fun loadUserInfo() {
        request(1, { NetRequestManager.instance.getUserInfo(UserInfoRequestBean(), it) }) { r: UserInfoResponseBean ->
            userInfoLiveData.value = r.data
            loadWithdrawItems()
        }
    }

    fun loadWithdrawItems() {
        request(3, { NetRequestManager.instance.getCashOutRule(CashOutRuleRequestBean(), it) }) { r: CashOutRuleResponseBean ->
            val items = ArrayList(r.data?.rules.orEmpty().map { WithdrawItem(it.id, it.coins, it.amount, it.type) })
            withdrawItemsLiveData.value = items
            (data as MutableLiveData).value = items
        }
    }

    fun checkWithdraw(id: Int) {
        val bean = CheckWithdrawRequestBean().apply { itemId = id }
        request(2, { NetRequestManager.instance.checkWithdraw(bean, it) }) { r: CheckWithdrawResponseBean ->
            r.data?.let { checkWithdrawLiveData.emit(it) }
        }
    }

    fun submit(id: Int, coins: Int, account: String, realName: String, type: Int, item: WithdrawItem,
               amount: Double, payType: Int) {
        selectedItem = item
        val bean = WithdrawRequestBean().apply {
            itemId = id
            this.coins = coins
            this.account = account
            this.realName = realName
            this.type = type
            this.amount = amount
            this.payType = payType
        }
        request(4, { NetRequestManager.instance.requestWithdraw(bean, it) }) { r: RequestWithdrawResponseBean ->
            // The server took the coins: show the new balance.
            val order = r.data ?: return@request
            val users = AppViewModelProvider.get(UserViewModel::class.java)
            val coinInfo = users.userInfo.value?.coinInfoData?.value
            users.updateCoinInfo(CoinInfo(order.existingCoin, coinInfo?.totalCoin ?: order.existingCoin))
        }
    }

    /** Coins as yuan ("1.2"), at [coinsPerUnit] coins per yuan (the exchange rate by default). */
    fun formatCash(coins: Int, coinsPerUnit: Double = ExchangeRateHolder.rate.toDouble()): String {
        if (coinsPerUnit <= 0) return "0"
        return BigDecimal(coins).divide(BigDecimal.valueOf(coinsPerUnit), 2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString()
    }

    /** Sends one request of [type]: LoadingState, then PersistentSuccess and [onOk], or RequestError. */
    private fun <R : BaseResponseBean> request(type: Int, send: (ResponseCallback<R>) -> Unit, onOk: (R) -> Unit) {
        withdrawState.emit(RequestState.LoadingState(type))
        send(object : ResponseCallback<R> {
            override fun onSuccess(response: R) {
                if (response.errorCode == 0) {
                    // The state goes first: onOk's observers may start the next request.
                    withdrawState.emit(RequestState.PersistentSuccess(type))
                    onOk(response)
                } else {
                    withdrawState.emit(RequestState.RequestError(type, response.errorCode, response.message))
                }
            }

            override fun onError(error: VolleyError) {
                withdrawState.emit(RequestState.RequestError(type, null, error.message))
            }

            override fun onCancel() {
                withdrawState.emit(RequestState.RequestError(type, null))
            }
        })
    }
}
