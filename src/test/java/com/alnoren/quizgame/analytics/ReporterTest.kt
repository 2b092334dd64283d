/*
 * Checks the user id field of analytics records, first before any user exists and then in the
 * launch record written once MainActivity reaches main. Before the launch, HomeAnalytics writes -1
 * and SignInReporter writes an empty string. The app is then started the way a user would start
 * it, agreeing to the notice if it shows, and the id read from UserViewModel must appear in the
 * launch record and in the splash ad report.
 */
package com.alnoren.quizgame.analytics

import android.Manifest
import android.view.View
import androidx.navigation.Navigation
import com.alnoren.quizgame.AppHost
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.function.user.UserViewModel
import com.cs.statistic.StatisticsManager
import com.xtwxgr.accomwifiwizard.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReporterTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = AppHost.startServer()
    }

    /**
     * The latest record with that data1; throws NoSuchElementException if there is none.
     */
    private fun last(code: String) = StatisticsManager.records.last { it["data1"] == code }

    @Test
    fun eventsCarryNoIdBeforeTheUserAndTheUsersIdOnTheMainScreen() {
        // No user yet: home events say "-1", sign-in events "".
        HomeAnalytics.reportHomeShow()
        assertEquals("-1", last("home_show")["userId"])
        SignInReporter.reportSignInShow("3")
        assertEquals("", last("signin_show")["userId"])

        AppHost.connectWifi()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Wall time measured from here bounds the duration reported in the launch record.
        val started = System.nanoTime()
        val activity = AppHost.launch().get()
        val nav = Navigation.findNavController(activity, R.id.test_nav_host_fragment)
        // The notice shows only while agreement is not stored; waiting up to 3 s and tapping only
        // when it is shown covers both cases.
        AppHost.runUntil(3_000) { activity.findViewById<View>(R.id.fl_tips)?.isShown == true }
        activity.findViewById<View>(R.id.tv_tips_agree)?.takeIf { it.isShown }?.performClick()
        assertTrue(AppHost.runUntil(20_000) { nav.currentDestination?.id == R.id.main })
        assertTrue(AppHost.runUntil(5_000) { StatisticsManager.records.any { it["data1"] == "launch" } })

        val userId = AppViewModelProvider.get(UserViewModel::class.java).userId!!
        // The launcher start (type 1) on the home page, and the splash ad with the cached user.
        // The launch took whole seconds of real time, no more than this start took.
        val seconds = last("launch")["data5"]!!
        // Elapsed nanoseconds become seconds rounded to the nearest: 2.6 s gives (2.6 +
        // 0.5).toInt() = 3, so the report may say at most 3.
        assertTrue(seconds.toInt() <= ((System.nanoTime() - started) / 1e9 + 0.5).toInt())
        // The whole map is compared, so any extra or missing field fails.
        assertEquals(mapOf("data1" to "launch", "data2" to "1", "data5" to seconds, "data6" to "", "data7" to "",
            "data8" to "", "userId" to userId), last("launch"))
        assertEquals(userId, last("launchingad_show")["userInfo"])
    }
}
