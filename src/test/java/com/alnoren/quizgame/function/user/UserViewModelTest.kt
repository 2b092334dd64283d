/*
 * Robolectric test of UserViewModel's start-up, run on a plain Application with StandInServer
 * started and the stored token cleared before each test. A first model registers a user, and its
 * stored user id and coin values are compared with what the server reports for getCoinInfo. A
 * second model built on the same session must come up with the same user and the same coins. The
 * helper started() waits for the config state to succeed before handing back userInfo.
 */
package com.alnoren.quizgame.function.user

import com.alnoren.quizgame.AppHost
import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import com.alnoren.quizgame.common.ConfigResult
import com.alnoren.quizgame.common.ViewState
import com.alnoren.quizgame.common.http.ResponseCallback
import com.alnoren.quizgame.net.NetRequestManager
import com.alnoren.quizgame.net.TokenRefreshManager
import com.alnoren.quizgame.net.bean.CoinInfoRequestBean
import com.alnoren.quizgame.net.bean.CoinInfoResponseBean
import com.alnoren.quizgame.server.StandInServer
import com.android.volley.VolleyError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserViewModelTest {

    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppHost.attachTracker(app)
        StandInServer.start(app)
        // No session stored: this is the app's first start
        TokenRefreshManager.clear()
    }

    @After
    fun tearDown() {
        StandInServer.stop()
    }

    private fun started(model: UserViewModel): UserBean {
        AppHost.waitFor { model.configState().value?.data is ConfigResult.ConfigSuccess }
        // peekContent reads the loading state without marking it handled, so other observers can
        // still consume it.
        assertTrue(model.loadingState.value?.peekContent() is ViewState.ConfigSuccess)
        return model.userInfo.value!!
    }

    @Test
    fun firstStartRegistersAndSecondStartLogsInTheSameUser() {
        val first = started(UserViewModel(app))
        // After the first start, TokenRefreshManager holds the id of the user that was just
        // registered.
        assertEquals(first.serverUserId, TokenRefreshManager.userId)

        // The coins shown are the server's
        var server: CoinInfoResponseBean.CoinInfoData? = null
        NetRequestManager.instance.getCoinInfo(CoinInfoRequestBean(), object : ResponseCallback<CoinInfoResponseBean> {
            override fun onSuccess(response: CoinInfoResponseBean) {
                server = response.data
            }

            // Errors are ignored, so a failed request shows up as a timeout in the wait below.
            override fun onError(error: VolleyError) {}
        })
        AppHost.waitFor { server != null }
        assertEquals(CoinInfo(server!!.existingCoin, server!!.totalCoin), first.coinInfoData.value)

        // The token is not cleared before the second model, so it starts with the session the
        // first one stored.
        val second = UserViewModel(app)
        val again = started(second)
        assertEquals(first.serverUserId, again.serverUserId)
        assertEquals(first.coinInfoData.value, again.coinInfoData.value)
    }
}
