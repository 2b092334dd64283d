/*
 * Robolectric tests that drive the new-user sign-in and envelope dialogs against StandInServer and
 * compare coin counts before and after each click. setUp connects Wi-Fi, starts the server and
 * clears the stored token. It then refreshes the shared UserViewModel and waits for ConfigSuccess,
 * so each test starts with a freshly set-up user whose serverUserId is kept in `user`. The helpers
 * flatten a dialog's view tree into its views and TextView texts, and list only the dialogs still
 * showing. tearDown destroys any MainActivity a test launched before stopping the server.
 */
package com.alnoren.quizgame.function.newuser

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnoren.quizgame.AppHost
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.MainActivity
import com.alnoren.quizgame.R
import com.alnoren.quizgame.ad.AdLoader
import com.alnoren.quizgame.common.ViewState
import com.alnoren.quizgame.common.event.AdLoadEvent
import com.alnoren.quizgame.common.event.Resource
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.NewUserConfigBean
import com.alnoren.quizgame.dialog.CommonRedPackageDialog
import com.alnoren.quizgame.function.newuser.envelope.*
import com.alnoren.quizgame.function.newuser.sign.*
import com.alnoren.quizgame.function.newuser.sign.wdiget.SignDayView
import com.alnoren.quizgame.function.sync.GlobalPropertyViewModel
import com.alnoren.quizgame.function.user.UserBean
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.net.TokenRefreshManager
import com.alnoren.quizgame.server.StandInServer
import com.cs.bd.ad.AdSdkApi
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NewUserSignTest {

    /**
     * Hosts the dialogs; setUp sets it to a plain Activity, and the envelope test replaces it with
     * the launched MainActivity.
     */
    private lateinit var activity: Activity
    private lateinit var user: UserBean
    /**
     * Set only when a test launches MainActivity, so tearDown runs the lifecycle calls for that
     * activity and skips them otherwise.
     */
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        AppHost.connectWifi()
        StandInServer.start(AppHost.context)
        TokenRefreshManager.clear()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A new session: the stored token lives in the last test's app
        val users = AppViewModelProvider.get(UserViewModel::class.java).apply { refresh(true, null) }
        // userInfo is read only after ConfigSuccess arrives, which is why the !! on the next line
        // holds; a timeout fails the test here instead.
        waitFor { users.loadingState.value?.data is ViewState.ConfigSuccess }
        user = users.userInfo.value!!
    }

    @After
    fun tearDown() {
        // Runs pause, stop and destroy in lifecycle order, and only when a controller was stored.
        controller?.pause()?.stop()?.destroy()
        StandInServer.stop()
    }

    /**
     * AppHost.runUntil reports whether the condition came true within the limit; asserting on it
     * makes a timeout fail the test instead of letting it run on.
     */
    private fun waitFor(done: () -> Boolean) = assertTrue(AppHost.runUntil(10_000, done))

    /**
     * Reads the app's local balance, not the server's, and fails with a null error if either
     * LiveData has no value yet.
     */
    private fun coins() = AppViewModelProvider.get(UserViewModel::class.java).userInfo.value!!.coinInfoData.value!!.existingCoin

    /**
     * Depth-first, parent-first list of a view and every descendant; a plain View gives a
     * one-element list.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * getShownDialogs also keeps dialogs that were later dismissed, so only the ones still on
     * screen are kept.
     */
    private fun shown() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    @Test
    fun day3SignInNormalCreditsASixthAndDoubleTheWholeDay() {
        val global = AppViewModelProvider.get(GlobalPropertyViewModel::class.java)
        // Runs the same day-3 scene once per button, and each pair holds the coins that button
        // should add. The double button gives today's full 120, and the normal button a sixth of
        // it: 120 / 6 = 20.
        for ((button, coin) in listOf(R.id.newuser_sign_in_normal to 20, R.id.newuser_sign_in_double to 120)) {
            // Resets the user to two signed days with today still open on each pass, so the double
            // pass starts from the same state the normal pass used.
            StandInServer.setSignIn(user.serverUserId, 2, false)
            var loaded = false
            // The callback reports whether the load worked; getSignInInfo().value!! is read only
            // after it has come back true.
            global.loadSignInInfo { loaded = it }
            waitFor { loaded }
            val dialog = NewUserSignInDialog(activity, "test", user.serverUserId, global.getSignInInfo().value!!)
            dialog.show()
            // Each day's texts are joined without a separator, so a day showing "Signed" and "+60"
            // compares as "Signed+60".
            assertEquals(listOf("Signed+60", "Signed+90", "Today+120", "Day 4+150", "Day 5+180", "Day 6+240", "Day 7+600"),
                views(dialog.window!!.decorView).filterIsInstance<SignDayView>().map { texts(it).joinToString("") })
            val before = coins()
            dialog.findViewById<View>(button).performClick()
            // Both parts are needed: the sign-in dialog must close, and the result dialog must
            // appear.
            waitFor { !dialog.isShowing && shown().any { it is NewUserSignResultDialog } }
            // With 500 coins before, the normal pass expects 520 and the double pass 620.
            assertEquals(before + coin, coins())
            val result = texts(shown().first { it is NewUserSignResultDialog }.window!!.decorView)
            // startsWith is used because the balance line goes on past the number after its
            // trailing space.
            assertTrue("You got $coin coins" in result && result.any { it.startsWith("My coins: ${before + coin} ") })
            // A normal sign-in also offers the extra reward
            assertEquals(coin == 20, shown().any { it is NewUserSignRewardDialog })
            // Each dialog's container shows one placeholder ad, however many loads there were
            val ads = { shown().map { d -> texts(d.window!!.decorView).count { it == "Ad (placeholder)" } } }
            // First waits until every showing dialog holds exactly one placeholder. Then a
            // condition that never holds makes runUntil a plain one-second wait, so a late extra
            // load would still show up. The normal pass expects two dialogs (result and reward)
            // and the double pass only the result.
            waitFor { ads().all { it == 1 } }
            AppHost.runUntil(1000) { false }
            assertEquals(if (coin == 20) listOf(1, 1) else listOf(1), ads())
            // Closing everything keeps this pass's dialogs out of shown() on the next pass.
            shown().forEach { it.dismiss() }
        }
    }

    @Test
    fun againDialogAfterTheNewUserEnvelopeCreditsItsBonusOnceOnTheAdsReward() {
        // Config 976 must be loaded with back blocked before the back-press check further down can
        // expect the dialog to stay open.
        ConfigManager.loadConfig(AppHost.context, 976)
        waitFor { (ConfigManager.getConfigBean(976, false) as NewUserConfigBean).isBackBlocked() }
        // A scene-4 load that an earlier dialog already handled
        AdLoader.getRewardLiveData(4).value = Resource<AdLoadEvent>(AdLoadEvent.AdLoadSuccess(4)).apply { getContentIfNotHandled() }
        // First start as the app runs it: Open on the new-user envelope leads to the again dialog
        activity = AppHost.launchMain().also { controller = it }.get()
        // The controller is kept so tearDown destroys this MainActivity.
        waitFor { shown().any { it is CommonRedPackageDialog } }
        shown().single { it is CommonRedPackageDialog }.findViewById<View>(R.id.task_reward_btn).performClick()
        // single() fails if no again dialog, or more than one, is showing.
        val dialog = shown().filterIsInstance<NewUserEnvelopeAgainDialog>().single()
        // The sign-in dialog waits until the again dialog is done; the end of the test checks that
        // it then appears.
        assertFalse(shown().any { it is NewUserSignInDialog })
        val before = coins()
        // A lambda, so the same click can be repeated on the first failed load and again on the
        // retry.
        val tap = { dialog.findViewById<View>(R.id.tv_guideClaimAgain_btn).performClick() }

        // A failed ad shows the close button; blocked back keeps the dialog open
        AdSdkApi.failNextLoad = 2
        tap()
        waitFor { dialog.findViewById<View>(R.id.iv_guideClaimAgain_close).visibility == View.VISIBLE }
        // Because isBackBlocked() was true, pressing back must leave the dialog showing.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)

        tap()
        // The ad lies under the guide's tip
        val close = { shown().flatMap { views(it.window!!.decorView) }.find { it is TextView && it.text == "Close" } }
        waitFor { close() != null }
        close()!!.performClick()
        waitFor { !dialog.isShowing && shown().any { it is NewUserEnvelopeResultDialog } }
        // The expected bonus comes from the loaded bonus config rather than a fixed number.
        val bonus = AppViewModelProvider.get(GlobalPropertyViewModel::class.java).bonusConfig.value!!.newUserExclusiveConfig!!.againBonusCoin
        // Waits for the server, then checks that the local balance matches. With 300 before and a
        // bonus of 50, both sides must read 350; crediting twice would give 400.
        waitFor { AppHost.serverCoins() == before + bonus }
        assertEquals(before + bonus, coins())
        // What followed the new-user envelope follows the again dialog
        assertTrue(shown().any { it is NewUserSignInDialog })
    }
}
