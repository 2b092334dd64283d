package com.alnoren.quizgame

import android.Manifest
import android.os.Looper
import androidx.navigation.Navigation
import com.alnoren.quizgame.application.ApplicationProxy
import com.alnoren.quizgame.function.wifi.main.WifiFragment
import com.xtwxgr.accomwifiwizard.R
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = AppHost.startServer()
    }

    @Test
    fun startsFromManifestAndReachesMainWifiScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is ApplicationProxy)
        AppHost.connectWifi()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val activity = AppHost.launch().get()
        val nav = Navigation.findNavController(activity, R.id.test_nav_host_fragment)
        // the user agrees to the notice when the splash shows it
        AppHost.runUntil(3_000) { activity.findViewById<android.view.View>(R.id.fl_tips)?.isShown == true }
        activity.findViewById<android.view.View>(R.id.fl_tips)?.takeIf { it.isShown }?.let {
            activity.findViewById<android.view.View>(R.id.tv_tips_agree)?.performClick()
        }
        assertTrue(AppHost.runUntil(20_000) { nav.currentDestination?.id == R.id.main })
        shadowOf(Looper.getMainLooper()).idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.test_nav_host_fragment)!!
        assertTrue(host.childFragmentManager.primaryNavigationFragment is WifiFragment)
    }
}
