package com.alnoren.quizgame.function.wifi

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import com.alnoren.quizgame.AppHost
import com.alnoren.quizgame.application.ApplicationProxy
import com.alnoren.quizgame.function.wifi.main.ConnectedWifiStatus
import com.alnoren.quizgame.function.wifi.main.DisabledWifiStatus
import com.alnoren.quizgame.function.wifi.main.NoNetworkWifiStatus
import com.alnoren.quizgame.function.wifi.main.UnknownWifiStatus
import com.alnoren.quizgame.function.wifi.main.WifiModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class WifiModelTest {

    @Test
    fun statusFollowsWifiPermissionAndConnection() {
        val app: Application = RuntimeEnvironment.getApplication()
        val wifiManager = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The start-up step MainActivity runs (a no-op when the first launch ran it)
        (app as ApplicationProxy).initQuizApp()
        AppHost.connectWifi()
        wifiManager.setWifiEnabled(false)
        val model = WifiModel(app)
        model.init()
        assertSame(DisabledWifiStatus, model.wifiStatus().value)

        wifiManager.setWifiEnabled(true)
        model.refreshState()
        assertSame(UnknownWifiStatus, model.wifiStatus().value)
        assertTrue(model.scanResults().value!!.isEmpty())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        model.refreshPermission()
        model.refreshState()
        val status = model.wifiStatus().value as ConnectedWifiStatus
        assertEquals("HomeNet", status.getTitleText())
        assertTrue(status.isCompact())
        assertEquals(listOf("HomeNet", "Cafe", "Office"), model.scanResults().value!!.map { it.SSID })

        // The platform drops the Wi-Fi for mobile data and says so
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true))
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(NoNetworkWifiStatus, model.wifiStatus().value)
        model.release()
    }
}
