package com.alnoren.quizgame.function.withdraw

import com.alnoren.quizgame.AppHost
import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.RequestState
import com.alnoren.quizgame.common.ViewState
import com.alnoren.quizgame.common.http.ResponseCallback
import com.alnoren.quizgame.function.user.UserBean
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.net.NetRequestManager
import com.alnoren.quizgame.net.TokenRefreshManager
import com.alnoren.quizgame.net.bean.BindAccountRequestBean
import com.alnoren.quizgame.net.bean.BindAccountResponseBean
import com.alnoren.quizgame.net.bean.CashOutOrderRequestBean
import com.alnoren.quizgame.net.bean.CashOutOrderResponseBean
import com.alnoren.quizgame.net.bean.CashOutRuleRequestBean
import com.alnoren.quizgame.net.bean.CashOutRuleResponseBean
import com.alnoren.quizgame.net.bean.CoinOptRequestBean
import com.alnoren.quizgame.net.bean.CoinOptResponseBean
import com.alnoren.quizgame.server.StandInServer
import com.alipay.sdk.auth.AliPayAuth
import com.android.volley.VolleyError
import android.view.View.MeasureSpec
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WithdrawViewModelTest {

    /**
     * A getter, so each use asks Robolectric for the application of the running test instead of
     * keeping one from an earlier test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppHost.attachTracker(app)
        // Started before any request is made. start() returns at once if a server is already
        // running, so the stop() in tearDown is what lets the next test start it again.
        StandInServer.start(app)
        TokenRefreshManager.clear()
    }

    @After
    fun tearDown() {
        StandInServer.stop()
    }

    /**
     * An error is dropped, so only onSuccess ever sets answer; if the wait ends without a success,
     * answer!! throws.
     */
    private fun <B> call(send: (ResponseCallback<B>) -> Unit): B {
        var answer: B? = null
        send(object : ResponseCallback<B> {
            override fun onSuccess(response: B) {
                answer = response
            }

            override fun onError(error: VolleyError) {}
        })
        AppHost.waitFor { answer != null }
        return answer!!
    }

    /** A logged-in user with 12000 coins and Alipay bound. */
    private fun user(): UserBean {
        // The model outlives the test: a new session makes a new user on this test's fresh server
        val model = AppViewModelProvider.get(UserViewModel::class.java)
        model.refresh(true, null)
        AppHost.waitFor { model.loadingState.value?.data is ViewState.ConfigSuccess }
        val coins = call<CoinOptResponseBean> {
            NetRequestManager.instance.getCoinOpt(CoinOptRequestBean().apply { amount = 12000 }, it)
        }
        assertEquals(12000, coins.data!!.existingCoin)
        call<BindAccountResponseBean> {
            NetRequestManager.instance.bindAccount(BindAccountRequestBean().apply { type = 6; account = "alice@pay" }, it)
        }
        return model.userInfo.value!!
    }

    private fun loadItems(model: WithdrawViewModel): List<WithdrawItem> {
        model.loadWithdrawItems()
        // Waits until the list is posted, so the caller never sees the empty state before the
        // answer.
        AppHost.waitFor { model.withdrawItemsLiveData.value != null }
        return model.withdrawItemsLiveData.value!!
    }

    /** The request states the model hands out, in order. */
    private fun states(model: WithdrawViewModel): List<RequestState> {
        val seen = ArrayList<RequestState>()
        // The observer is never removed, so the returned list keeps filling as states arrive for
        // the rest of the test.
        model.withdrawState.observeForever { it.data?.let(seen::add) }
        return seen
    }

    /**
     * Loading states are skipped, so a wait on this ends only once a result of that type is in.
     */
    private fun List<RequestState>.last(type: Int): RequestState? =
            lastOrNull { it.type == type && it !is RequestState.LoadingState }

    @Test
    fun itemsComeFromTheServerAndASubmitWithEnoughCoinsCreatesAnOrder() {
        val user = user()
        val model = WithdrawViewModel()
        val items = loadItems(model)
        val rules = call<CashOutRuleResponseBean> { NetRequestManager.instance.getCashOutRule(CashOutRuleRequestBean(), it) }
        // The items must be the server's rules in the server's order, with fields mapped as id,
        // coins, amount, type.
        assertEquals(rules.data!!.rules.map { WithdrawItem(it.id, it.coins, it.amount, it.type) }, items)

        val item = items.first { it.coins <= 12000 }
        val seen = states(model)
        model.submit(item.id, item.coins, "", "", item.type, item, item.amount, 0)
        AppHost.waitFor { seen.last(4) != null }
        assertTrue(seen.last(4) is RequestState.PersistentSuccess)
        assertEquals(item, model.selectedItem)
        // 12000 − 3000 = 9000. The value is read through the bean taken before the submit, so the
        // withdraw must update that bean's coin LiveData.
        assertEquals(12000 - item.coins, user.coinInfoData.value!!.existingCoin)

        val orders = call<CashOutOrderResponseBean> { NetRequestManager.instance.getCashOutOrder(CashOutOrderRequestBean(), it) }
        // Exactly one order for the chosen item shows that the submit reached the server once.
        assertEquals(listOf(item.id), orders.data!!.orders.map { it.itemId })
    }

    @Test
    fun aRefusedAlipaySignInIsAnErrorAndTheRetryBinds() {
        user()
        val model = AppViewModelProvider.get(UserViewModel::class.java)
        var state: RequestState? = null
        // The stub answers the next auth with a null code and then clears the flag, so only the
        // first login below is refused.
        AliPayAuth.refuseNext = true
        model.login(app, 6)
        // Observing after login() still catches the result, because the stub posts its auth answer
        // to the main looper instead of calling back within auth.
        model.loginState.observeForever { it.data?.let { s -> state = s } }
        AppHost.waitFor { state is RequestState.RequestError }
        assertEquals(-1, state!!.code)
        // A page that observes later doesn't get the old result
        var late: RequestState? = null
        model.loginState.observeForever { late = it.data }
        assertNull(late)
        // The flag has cleared, so this attempt gets an auth code. The observer from the first
        // attempt is still attached and records the new state.
        model.login(app, 6)
        AppHost.waitFor { state is RequestState.PersistentSuccess }
        assertEquals(6, state!!.type)
    }

    @Test
    fun withWeChatItemsUnder30CentsCannotBeChosen() {
        val adapter = WithdrawItemAdapter()
        val picked = ArrayList<Int>()
        adapter.setOnItemSelectedListener(object : WithdrawItemAdapter.OnWithdrawItemSelectedListener {
            override fun onItemSelected(items: List<WithdrawItem>, position: Int) {
                picked.add(position)
            }
        })
        // Arguments are id, coins, amount, type, so position 0 is worth 0.1 and position 1 is
        // worth 1.0.
        adapter.setItems(arrayListOf(WithdrawItem(1, 1000, 0.1, 0), WithdrawItem(2, 10000, 1.0, 1)))
        val list = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app); this.adapter = adapter }
        fun click(payType: Int, position: Int) {
            adapter.setPayType(payType)
            // Measure and layout are run by hand so that view holders exist without a window. They
            // are redone after each setPayType so that any change it causes reaches the bound
            // holders before the click.
            list.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 2000)
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }
        click(1, 0)
        click(1, 1)
        click(0, 0)
        // The click on 0.1 under pay type 1 is ignored, 1.0 under pay type 1 gives position 1, and
        // 0.1 under pay type 0 gives position 0, so the result is [1, 0].
        assertEquals(listOf(1, 0), picked)
    }
}
