/*
 * Drives MainActivity through its start under Robolectric and checks the privacy notice, the
 * splash and splash-ad path to the main destination, the reports kept in StatisticsManager, and
 * the opening of functions from intent extras. Every test starts through launch, which clears the
 * recorded reports, connects Wi-Fi through AppHost, grants location permissions and sets the
 * privacy flag before the activity starts, so each count begins at zero. The controller that
 * launch keeps is torn down in close, which also resets BuyChannelSdk.isBuyUser so that one test's
 * bought-user flag does not carry into the next. The helpers poll through AppHost.runUntil with a
 * time limit and return whether the condition held in time.
 */
package com.alnoren.quizgame

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.navigation.Navigation
import com.alnoren.quizgame.application.ApplicationProxy
import com.alnoren.quizgame.common.QuizAppState
import com.alnoren.quizgame.function.wifi.main.WifiFragment
import com.alnoren.quizgame.function.wifi.speedup.WifiSpeedUpActivity
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.buychannel.BuyChannelSdk
import com.cs.statistic.StatisticsManager
import com.xtwxgr.accomwifiwizard.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = AppHost.startServer()
    }

    /**
     * Set by launch so that close can stop the activity even after a failed assertion; stays null
     * when a test never launches.
     */
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun close() {
        BuyChannelSdk.isBuyUser = false
        // Runs only when launch has set a controller, and moves it through pause, stop and destroy
        // in lifecycle order.
        controller?.pause()?.stop()?.destroy()
    }

    /**
     * When fn is given it goes into the launch intent as key_to_function; null leaves that extra
     * out.
     */
    private fun launch(agreed: Boolean, fn: String? = null): ActivityController<MainActivity> {
        // The counts below are taken over every record, so records left by earlier tests must go
        // first.
        StatisticsManager.records.clear()
        AppHost.connectWifi()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // false makes the start show the notice in fl_tips, as the first test checks; true starts
        // without it.
        QuizAppState.setPrivacyAgreed(agreed)
        return AppHost.launch { fn?.let { putExtra("key_to_function", it) } }.also { controller = it }
    }

    private fun MainActivity.destination() =
        Navigation.findNavController(this, R.id.test_nav_host_fragment).currentDestination?.id

    /**
     * Polls for up to 20 s and returns false if main is never reached.
     */
    private fun MainActivity.reachesMain() = AppHost.runUntil(20_000) { destination() == R.id.main }

    /**
     * Counts the records whose data1 equals name; two launching_show records give 2.
     */
    private fun reports(name: String) = StatisticsManager.records.count { it["data1"] == name }

    private fun MainActivity.opensSpeedUp() = AppHost.runUntil(5_000) {
        // generateSequence keeps taking started intents until nextStartedActivity returns null, so
        // one poll sees every intent started since the last one; the intents it takes are
        // consumed.
        generateSequence { shadowOf(this).nextStartedActivity }
            .any { it.component?.className == WifiSpeedUpActivity::class.java.name }
    }

    @Test
    fun firstLaunchShowsNoticeAndAgreeReachesMainThroughSplashAd() {
        assertTrue(RuntimeEnvironment.getApplication() is ApplicationProxy)
        val activity = launch(agreed = false).get()
        assertTrue(activity.findViewById<View>(R.id.fl_tips).isShown)
        val progress = activity.findViewById<ProgressBar>(R.id.progress_bar)
        activity.findViewById<View>(R.id.tv_tips_agree).performClick()
        assertTrue(activity.reachesMain())
        // A condition that is never true just lets 1 s pass, so the progress bar has finished
        // before it is read.
        AppHost.runUntil(1_000) { false }
        assertEquals(100, progress.progress)
        assertEquals(1, reports("launching_show"))
        assertEquals(1, reports("launchingad_show"))
        // The splash ad was shown and closed, not tapped
        assertEquals(listOf(1, 1, 0), listOf("ad_show", "ad_close", "ad_click").map(::reports))
        // !! fails the test if no nav host fragment is found; the child manager's primary
        // navigation fragment is the page shown at main.
        val host = activity.supportFragmentManager.findFragmentById(R.id.test_nav_host_fragment)!!
        assertTrue(host.childFragmentManager.primaryNavigationFragment is WifiFragment)
    }

    @Test
    fun disagreeTwiceFinishes() {
        val activity = launch(agreed = false).get()
        val disagree = activity.findViewById<TextView>(R.id.tv_tips_cancel)
        disagree.performClick()
        // The first tap only relabels the button to exit_app and leaves the activity running; the
        // second tap finishes it.
        assertEquals(activity.getString(R.string.exit_app), disagree.text)
        assertFalse(activity.isFinishing)
        disagree.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun laterLaunchSkipsFailedSplashAd() {
        // Makes the splash ad load fail; the start must still reach main, with launching_show
        // reported and no launchingad_show.
        AdSdkApi.failNextLoad = 3
        val activity = launch(agreed = true).get()
        assertTrue(activity.reachesMain())
        assertEquals(0, reports("launchingad_show"))
        assertEquals(1, reports("launching_show"))
    }

    @Test
    fun boughtInstallThatAgreedBeforeRunsTheSplashOnce() {
        BuyChannelSdk.isBuyUser = true
        val activity = launch(agreed = true).get()
        assertTrue(activity.reachesMain())
        // One splash ad request (statistics module 1), not a second one when the channel arrives
        assertEquals(1, StatisticsManager.records.count { it["data1"] == "ad_request" && it["data2"] == "1" })
    }

    @Test
    fun forwardedFunctionOpensSpeedUpAfterMain() {
        val activity = launch(agreed = true, fn = "to_function_speed_up").get()
        assertTrue(activity.reachesMain())
        assertTrue(activity.opensSpeedUp())
    }

    @Test
    fun newIntentOpensFunctionOrPhonePage() {
        val controller = launch(agreed = true)
        val activity = controller.get()
        assertTrue(activity.reachesMain())
        // Sent to the running activity: entrance 2 with a function opens speed-up, and entrance -1
        // leads to login_phone with key_captcha_type un_bind.
        controller.newIntent(Intent().putExtra("key_from_entrance", 2).putExtra("key_to_function", "to_function_speed_up"))
        assertTrue(activity.opensSpeedUp())
        controller.newIntent(Intent().putExtra("key_from_entrance", -1))
        assertTrue(AppHost.runUntil(3_000) { activity.destination() == R.id.login_phone })
        val args = Navigation.findNavController(activity, R.id.test_nav_host_fragment).currentBackStackEntry?.arguments
        assertEquals("un_bind", args?.getString("key_captcha_type"))
    }
}
