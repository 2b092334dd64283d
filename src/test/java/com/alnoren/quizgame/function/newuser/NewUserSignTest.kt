package com.alnoren.quizgame.function.newuser

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnoren.quizgame.AppHost
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.common.AppCallback
import com.alnoren.quizgame.common.ViewState
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.NewUserConfigBean
import com.alnoren.quizgame.function.newuser.envelope.NewUserEnvelopeAgainDialog
import com.alnoren.quizgame.function.newuser.envelope.NewUserEnvelopeResultDialog
import com.alnoren.quizgame.function.newuser.sign.NewUserSignInDialog
import com.alnoren.quizgame.function.newuser.sign.NewUserSignResultDialog
import com.alnoren.quizgame.function.newuser.sign.NewUserSignRewardDialog
import com.alnoren.quizgame.function.newuser.sign.wdiget.SignDayView
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.user.UserBean
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.net.TokenRefreshManager
import com.alnoren.quizgame.server.StandInServer
import com.cs.bd.ad.AdSdkApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import kotlin.reflect.KClass

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewUserSignTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity
    private lateinit var user: UserBean

    @Before
    fun setUp() {
        ActivityTracker.init(app, object : AppCallback {
            override fun getUserId(): String? = null
            override fun getUserName(): String? = null
            override fun hasPermission() = true
            override fun onDialogShow(dialog: BaseDialog<*>) {}
            override fun getMainDialogs(): Array<KClass<out BaseDialog<*>>> = emptyArray()
            override fun needsPolicyAlert() = false
        })
        AppHost.connectWifi()
        StandInServer.start(app)
        TokenRefreshManager.clear()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val users = AppViewModelProvider.get(UserViewModel::class.java)
        // A new session per test: the stored token lives in the last test's app
        users.refresh(true, null)
        waitFor { users.loadingState.value?.data is ViewState.ConfigSuccess }
        user = users.userInfo.value!!
    }

    @After
    fun tearDown() = StandInServer.stop()

    private fun waitFor(done: () -> Boolean) = assertTrue(AppHost.runUntil(10_000, done))

    private fun coins() = user.coinInfoData.value!!.existingCoin

    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun texts(d: Dialog) = views(d.window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }

    /** Day 3 of a new user (two days signed), then a tap on [button] of the sign-in dialog. */
    private fun signDay3(button: Int, checkDays: Boolean = false): Dialog {
        StandInServer.setSignIn(user.serverUserId, 2, false)
        val global = AppViewModelProvider.get(GlobalPropertyViewModel::class.java)
        var loaded = false
        global.loadSignInInfo { loaded = it }
        waitFor { loaded }
        val dialog = NewUserSignInDialog(activity, "test", user.serverUserId, global.getSignInInfo().value!!)
        dialog.show()
        if (checkDays) assertEquals(listOf("Signed+60", "Signed+90", "Today+120", "Day 4+150", "Day 5+180", "Day 6+240", "Day 7+600"),
            views(dialog.window!!.decorView).filterIsInstance<SignDayView>().map { views(it).filterIsInstance<TextView>().joinToString("") { t -> t.text } })
        dialog.findViewById<View>(button).performClick()
        waitFor { ShadowDialog.getLatestDialog() is NewUserSignResultDialog }
        assertFalse(dialog.isShowing)
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun day3ShowsTheWeekAndNormalSignInCreditsASixthThenShowsTheResult() {
        val before = coins()
        val result = signDay3(R.id.newuser_sign_in_normal, true)
        assertEquals(before + 20, coins())
        assertTrue("You got 20 coins" in texts(result) && texts(result).any { it.startsWith("My coins: ${before + 20} ") })
        assertTrue(ShadowDialog.getShownDialogs().any { it is NewUserSignRewardDialog })
    }

    @Test
    fun doubleSignInCreditsTheWholeDay() {
        val before = coins()
        val result = signDay3(R.id.newuser_sign_in_double)
        assertEquals(before + 120, coins())
        assertTrue("You got 120 coins" in texts(result))
    }

    private fun againDialog() = NewUserEnvelopeAgainDialog(activity, "test", user.serverUserId, 1, 3000, coins()).apply {
        show()
        findViewById<View>(R.id.tv_guideClaimAgain_btn).performClick()
    }

    @Test
    fun againDialogAdRewardCreditsTheBonusOnceAndShowsTheResult() {
        val before = coins()
        val dialog = againDialog()
        waitFor { "Close" in texts(ShadowDialog.getLatestDialog()) }
        views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.text == "Close" }.performClick()
        waitFor { ShadowDialog.getLatestDialog() is NewUserEnvelopeResultDialog }
        AppHost.runUntil(1000) { false }
        assertEquals(before + 3000, coins())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun againDialogFailedAdShowsCloseAndBlockedBackKeepsItOpen() {
        ConfigManager.loadConfig(app, 976)
        waitFor { (ConfigManager.getConfigBean(976, false) as NewUserConfigBean).isBackBlocked() }
        AdSdkApi.failNextLoad = 2
        val dialog = againDialog()
        waitFor { dialog.findViewById<View>(R.id.iv_guideClaimAgain_close).visibility == View.VISIBLE }
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.dismiss()
    }
}
