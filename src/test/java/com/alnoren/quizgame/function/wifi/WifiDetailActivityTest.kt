/*
 * Robolectric tests of WifiDetailActivity, with the platform's Wi-Fi side played through
 * Robolectric shadows. setUp runs the app's start-up step, clears WifiRepository's stored
 * connection and connects Wi-Fi. open() passes a scan result to WifiDetailActivity.start, takes
 * the intent it fired and builds the activity from it. Changes of connection reach the activity
 * only after platformBroadcast sends the network-state intent and idles the main looper. The tests
 * check the connected and disconnected groups and the connect dialog's open and secured paths.
 */
package com.alnoren.quizgame.function.wifi

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alnoren.quizgame.AppHost
import com.alnoren.quizgame.R
import com.alnoren.quizgame.application.ApplicationProxy
import com.alnoren.quizgame.function.wifi.detail.WifiDetailActivity
import com.alnoren.quizgame.function.wifi.dialog.WifiConnectDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class WifiDetailActivityTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val wifiManager get() = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
    /**
     * Throws if no scan result carries that SSID.
     */
    private fun scan(ssid: String) = wifiManager.scanResults.first { it.SSID == ssid }

    @Before
    fun setUp() {
        // The start-up step MainActivity runs (a no-op when the first launch ran it)
        (app as ApplicationProxy).initQuizApp()
        // Clearing the LiveData keeps a value left by an earlier test from showing before this
        // test's connection is known.
        WifiRepository.connectionInfo.value = null
        AppHost.connectWifi()
    }

    // The platform's part: it tells apps that the Wi-Fi connection changed
    private fun platformBroadcast() {
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        // Idling runs the receivers that the broadcast queued, so checks made right after see the
        // update.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun open(result: ScanResult): WifiDetailActivity {
        WifiDetailActivity.start(app, result)
        // start() only fires the intent; the shadow hands it back so the activity can be built
        // with setup(), which carries it through create, start and resume.
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(WifiDetailActivity::class.java, intent).setup().get()
    }

    private fun WifiDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun WifiDetailActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun connectDialog(activity: WifiDetailActivity): WifiConnectDialog {
        activity.findViewById<View>(R.id.tv_btn_connect).performClick()
        // The cast fails if the latest dialog is of another type.
        val dialog = ShadowDialog.getLatestDialog() as WifiConnectDialog
        assertTrue(dialog.isShowing)
        return dialog
    }

    @Test
    fun connectedNetworkShowsItsValuesAndDisconnects() {
        val activity = open(scan("HomeNet"))
        assertEquals("HomeNet", activity.text(R.id.tv_wifi_name))
        // These values are the ones AppHost.connectWifi gave the HomeNet connection.
        assertEquals("-55 dBm", activity.text(R.id.tv_wifi_strength))
        assertEquals("WPA2", activity.text(R.id.tv_encryption_model))
        assertEquals("72 Mbps", activity.text(R.id.tv_link_speed))
        assertEquals("192.168.1.23", activity.text(R.id.tv_ip_address))
        assertTrue(activity.visible(R.id.group_connected))
        assertTrue(!activity.visible(R.id.group_disconnect))

        activity.findViewById<View>(R.id.tv_btn_disconnect).performClick()
        // The platform drops the Wi-Fi and falls back to mobile data
        shadowOf(wifiManager).setConnectionInfo(ShadowWifiInfo.newInstance())
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true))
        // Until this broadcast, the activity still shows the connected group.
        platformBroadcast()
        assertTrue(activity.visible(R.id.group_disconnect))
        assertTrue(!activity.visible(R.id.group_connected))
    }

    @Test
    fun openNetworkConnectsWithoutPassword() {
        val activity = open(scan("Cafe"))
        assertTrue(activity.visible(R.id.group_disconnect))
        val dialog = connectDialog(activity)
        assertEquals(View.GONE, dialog.findViewById<EditText>(R.id.wifi_et_password).visibility)
        dialog.findViewById<View>(R.id.wifi_btn_connect).performClick()

        // single() requires that exactly one network configuration was added.
        val config = wifiManager.configuredNetworks.single()
        // WifiConfiguration keeps SSIDs in double quotes, so "Cafe" is stored with its quotes.
        assertEquals("\"Cafe\"", config.SSID)
        // Key management NONE marks the configuration as an open network.
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE))
        // The connecting label stays up until a network-state broadcast arrives.
        assertTrue(activity.visible(R.id.tv_connecting))

        platformBroadcast()
        assertTrue(!activity.visible(R.id.tv_connecting))
        assertTrue(activity.visible(R.id.group_connected))
        assertEquals("Cafe", activity.text(R.id.tv_wifi_name))
    }

    @Test
    fun securedNetworkRefusesEmptyPassword() {
        val activity = open(scan("Office"))
        val dialog = connectDialog(activity)
        val password = dialog.findViewById<EditText>(R.id.wifi_et_password)
        assertEquals(View.VISIBLE, password.visibility)
        dialog.findViewById<View>(R.id.wifi_btn_connect).performClick()

        // A blank password sets an error on the field, keeps the dialog open and adds no
        // configuration.
        assertNotNull(password.error)
        assertTrue(dialog.isShowing)
        assertTrue(wifiManager.configuredNetworks.isEmpty())
    }
}
