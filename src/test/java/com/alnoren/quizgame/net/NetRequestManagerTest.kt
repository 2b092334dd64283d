/*
 * Tests NetRequestManager against StandInServer, which each test starts in setUp and stops in
 * tearDown. Recorder counts every callback so a test can check exactly which ones fired and how
 * often. login() registers a user and saves its tokens; the token tests need it first. Two tests
 * make the server reject the access token and check that the client refreshes and sends the
 * request again, or cancels when the refresh itself is refused. The others check that feedback
 * params reach the server and that the server time falls within the call's span.
 */
package com.alnoren.quizgame.net

import com.alnoren.quizgame.AppHost
import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import com.alnoren.quizgame.common.ConfigResult
import com.alnoren.quizgame.common.http.ResponseCallback
import com.alnoren.quizgame.net.bean.CoinInfoResponseBean
import com.alnoren.quizgame.net.bean.CoinInfoRequestBean
import com.alnoren.quizgame.net.bean.FeedbackRequestBean
import com.alnoren.quizgame.net.bean.ServerTimeRequestBean
import com.alnoren.quizgame.net.bean.ServerTimeResponseBean
import com.alnoren.quizgame.net.bean.UserInfoRequestBean
import com.alnoren.quizgame.net.bean.UserInfoResponseBean
import com.alnoren.quizgame.net.bean.UserRegisterRequestBean
import com.alnoren.quizgame.net.bean.UserRegisterResponseBean
import com.alnoren.quizgame.server.StandInServer
import com.android.volley.VolleyError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetRequestManagerTest {

    /**
     * Records each callback instead of acting on it, so the tests can assert counts such as one
     * success and one finish.
     */
    private class Recorder<T> : ResponseCallback<T> {
        val successes = mutableListOf<T>()
        var errors = 0
        var cancels = 0
        var finishes = 0
        override fun onSuccess(response: T) { successes.add(response) }
        override fun onError(error: VolleyError) { errors++ }
        override fun onFinish() { finishes++ }
        override fun onCancel() { cancels++ }
        /**
         * A request counts as over only on onFinish or onCancel; onSuccess and onError alone don't
         * end a wait.
         */
        val done get() = finishes + cancels > 0
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        AppHost.attachTracker(app)
        StandInServer.start(app)
    }

    @After
    fun tearDown() {
        StandInServer.stop()
    }

    private fun login() {
        val rec = Recorder<UserRegisterResponseBean>()
        NetRequestManager.instance.registerUser(UserRegisterRequestBean(), rec)
        AppHost.waitFor { rec.done }
        // single() throws unless exactly one success came back.
        TokenRefreshManager.saveLogin(rec.successes.single().data!!)
        // Runs whatever is queued on the main looper, so work started by saving the login is done
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun staleTokenIsRefreshedAndRequestResentOnce() {
        login()
        val oldToken = TokenRefreshManager.accessToken
        StandInServer.makeTokensStale()

        val rec = Recorder<CoinInfoResponseBean>()
        NetRequestManager.instance.getCoinInfo(CoinInfoRequestBean(), rec)
        AppHost.waitFor { rec.done }
        // Give a duplicate answer the chance to arrive
        Thread.sleep(300)
        // Any answer that came in during the sleep is delivered now, so a second onSuccess or
        // onFinish would show in the counts below.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, rec.successes.size)
        assertEquals(0, rec.successes[0].errorCode)
        // The user is new and never credited, so its balance is 0.
        assertEquals(0, rec.successes[0].data!!.existingCoin)
        assertEquals(1, rec.finishes)
        assertNotEquals(oldToken, TokenRefreshManager.accessToken)
        assertTrue(TokenRefreshManager.refreshState().value is ConfigResult.ConfigSuccess)
    }

    @Test
    fun refreshAnswered3008CancelsTheRequest() {
        login()
        StandInServer.makeTokensStale()
        // The forced answer is removed after one use. The user-info call gets 3007 for its stale
        // token, and only the refresh request that follows on this path gets the bare 3008.
        StandInServer.answerNext("/ISO1880106", 3008)

        val rec = Recorder<UserInfoResponseBean>()
        NetRequestManager.instance.getUserInfo(UserInfoRequestBean(), rec)
        AppHost.waitFor { rec.done }

        assertEquals(1, rec.cancels)
        assertTrue(rec.successes.isEmpty())
        // A refused refresh must leave the refresh state as ConfigCached carrying the server's
        // 3008.
        assertEquals(3008, (TokenRefreshManager.refreshState().value as ConfigResult.ConfigCached).errorCode)
    }

    @Test
    fun sendFeedbackPostsItsParams() {
        val bean = FeedbackRequestBean().apply {
            content = "the coins did not arrive"
            contact = "me@example.org"
        }
        val rec = Recorder<String>()
        NetRequestManager.instance.sendFeedback(bean, rec)
        AppHost.waitFor { rec.done }

        assertEquals(1, rec.successes.size)
        assertEquals("the coins did not arrive", StandInServer.lastFeedback!!["content"])
        assertEquals("me@example.org", StandInServer.lastFeedback!!["contact"])
    }

    @Test
    fun getServerTimeReadsTheTime() {
        val bean = ServerTimeRequestBean().apply {
            cid = "1"
            aid = "a"
            country = "CN"
            timezone = "GMT+8"
        }
        val rec = Recorder<ServerTimeResponseBean>()
        val before = System.currentTimeMillis()
        NetRequestManager.instance.getServerTime(bean, rec)
        AppHost.waitFor { rec.done }

        val time = rec.successes.single().currentTime
        assertTrue(time >= before && time <= System.currentTimeMillis())
    }
}
