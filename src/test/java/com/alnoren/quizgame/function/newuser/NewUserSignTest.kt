package com.alnoren.quizgame.function.newuser

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import com.alnoren.quizgame.AppHost
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.common.AppCallback
import com.alnoren.quizgame.common.ConfigResult
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.dialog.DialogStack
import com.alnoren.quizgame.function.newuser.sign.NewUserSignInDialog
import com.alnoren.quizgame.function.newuser.sign.NewUserSignRewardDialog
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.net.TokenRefreshManager
import com.alnoren.quizgame.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.reflect.KClass

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewUserSignTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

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
    }

    @After
    fun tearDown() {
        StandInServer.stop()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    @Test
    fun signInDialogSignsInAndShowsTheRewardDialog() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val users = AppViewModelProvider.get(UserViewModel::class.java)
        waitFor { users.configState().value?.data is ConfigResult.ConfigSuccess }
        val user = users.userInfo.value!!
        val signInInfo = AppViewModelProvider.get(GlobalPropertyViewModel::class.java).getSignInInfo()
        waitFor { signInInfo.value != null }
        val info = signInInfo.value!!
        assertEquals(0, info.hadSigned)
        val coinsBefore = user.coinInfoData.value!!.existingCoin

        val dialog = NewUserSignInDialog(activity, "test", user.serverUserId, info)
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        dialog.findViewById<View>(R.id.newuser_sign_in_normal).performClick()

        waitFor { DialogStack.contains(NewUserSignRewardDialog::class.java) }
        assertFalse(dialog.isShowing)
        // A normal sign-in credits a sixth of the first day's coins
        val dayCoin = info.signInConfigs.first { it.dayOrder == info.weekSignInDay + 1 }.coin
        assertEquals(coinsBefore + dayCoin / 6, user.coinInfoData.value!!.existingCoin)
        assertEquals(1, signInInfo.value!!.hadSigned)
    }
}
