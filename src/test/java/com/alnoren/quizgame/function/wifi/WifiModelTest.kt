package com.alnoren.quizgame.function.wifi

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper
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
import org.robolectric.shadows.ShadowWifiInfo

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class WifiModelTest {

    private fun scan(ssid: String) = ScanResult().apply {
        SSID = ssid
        capabilities = "[ESS]"
    }

    @Test
    fun statusFollowsWifiPermissionAndConnection() {
        val app: Application = RuntimeEnvironment.getApplication()
        val wifiManager = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(wifiManager).setScanResults(listOf(scan("HomeNet"), scan("Cafe"), scan("Office")))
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
        assertSame(NoNetworkWifiStatus, model.wifiStatus().value)
        assertEquals(listOf("HomeNet", "Cafe", "Office"), model.scanResults().value!!.map { it.SSID })

        // The platform joins HomeNet and says so
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID("HomeNet")
        shadowOf(wifiManager).setConnectionInfo(info)
        shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
        )
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        val status = model.wifiStatus().value as ConnectedWifiStatus
        assertEquals("HomeNet", status.getTitleText())
        assertTrue(status.isCompact())
        model.release()
    }
}
