/*
 * Robolectric tests of the Wi-Fi panel on MainActivity, run against the server started once for
 * the class. main() connects Wi-Fi and can grant fine location and change the device before
 * launch, so the first screen already reflects that state. The controller it keeps is destroyed
 * after each test. The tests cover the status line and list taps, turning Wi-Fi on, granting or
 * permanently denying location, and the speed-up button with the two-press exit on back.
 * Permission results are fed back through the same activity-result path the platform uses.
 */
package com.alnoren.quizgame.function.wifi

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Intent
import android.content.pm.PermissionGroupInfo
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.AppHost
import com.alnoren.quizgame.MainActivity
import com.alnoren.quizgame.function.wifi.detail.WifiDetailActivity
import com.alnoren.quizgame.function.wifi.dialog.WifiConnectDialog
import com.alnoren.quizgame.function.wifi.speedup.WifiSpeedUpActivity
import com.xtwxgr.accomwifiwizard.R
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WifiFragmentTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = AppHost.startServer()
    }

    /**
     * Set by main(), so close() tears down only an activity that was launched.
     */
    private var controller: ActivityController<MainActivity>? = null
    private val app get() = RuntimeEnvironment.getApplication()
    private val wifi get() = app.getSystemService(WifiManager::class.java)

    @After
    fun close() {
        controller?.pause()?.stop()?.destroy()
    }

    // HomeNet connected, then the device changes, up to the main screen
    private fun main(permission: Boolean = true, device: () -> Unit = {}): MainActivity {
        AppHost.connectWifi()
        if (permission) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        device()
        return AppHost.launchMain().also { controller = it }.get()
    }

    private fun MainActivity.status() = findViewById<TextView>(R.id.tv_wifi_status).text.toString()
    private fun MainActivity.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * Drains the started-activity queue until it returns null and keeps only intents for the given
     * class; intents for other classes are dropped as well.
     */
    private fun MainActivity.opened(c: Class<*>) =
        generateSequence { shadowOf(this).nextStartedActivity }.filter { it.component?.className == c.name }.toList()

    @Test
    fun connectedListOpensConnectDialogOrDetail() {
        val a = main()
        assertEquals("HomeNet", a.status())
        val list = a.findViewById<RecyclerView>(R.id.rv_wifi_list)
        // Waits for the three scanned networks to appear as rows.
        assertTrue(AppHost.runUntil(3_000) { list.childCount == 3 })
        val rows = (0..2).map { list.getChildAt(it) }
        assertEquals(listOf("HomeNet", "Cafe", "Office"),
            rows.map { it.findViewById<TextView>(R.id.wifi_tv_item_ssid).text.toString() })
        // A row that isn't connected opens the connect dialog, and the connected row opens the
        // detail screen instead.
        rows[1].performClick()
        assertTrue(ShadowDialog.getShownDialogs().any { it is WifiConnectDialog && it.isShowing })
        rows[0].performClick()
        val detail = a.opened(WifiDetailActivity::class.java).single()
        // The detail intent carries the ScanResult under the key "ScanResult".
        assertEquals("HomeNet", detail.getParcelableExtra<ScanResult>("ScanResult")!!.SSID)
    }

    @Test
    fun wifiOffShowsDisabledAndButtonTurnsWifiOn() {
        // Wi-Fi is turned off before launch, so the first status is the disabled text.
        val a = main { wifi.isWifiEnabled = false }
        assertEquals(a.getString(R.string.wifi_status_disabled), a.status())
        a.tap(R.id.tv_btn_enable_wifi)
        assertTrue(wifi.isWifiEnabled)
        // The status changes only after the state-change broadcast.
        app.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION))
        assertTrue(AppHost.runUntil(2_000) { a.status() == "HomeNet" })
    }

    @Test
    fun noPermissionShowsUnknownAndGrantRefreshes() {
        val a = main(permission = false)
        assertEquals(a.getString(R.string.wifi_status_unknown), a.status())
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION) // what the button asks for
        a.tap(R.id.tv_btn_enable_wifi)
        assertTrue(AppHost.runUntil(2_000) { a.status() == "HomeNet" })
    }

    // The system's answer to the activity's last permission request: each permission denied
    private fun MainActivity.denyPermissions() {
        // The last permission request the activity made.
        val request = shadowOf(this).lastRequestedPermission
        // Delivers a result with every permission set to -1, the platform's PERMISSION_DENIED
        // value, through the internal requestPermissions result path.
        shadowOf(this).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
            Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size) { -1 }))
    }

    @Test
    fun permanentDenialOffersTheSettings() {
        val a = main(permission = false)
        a.denyPermissions() // the splash's request
        // Denied before with "don't ask again": no rationale is due, and the request is refused
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_COARSE_LOCATION, false)
        // The location group, as a device has it, for the dialog's permission row
        shadowOf(app.packageManager).addPermissionGroupInfo(PermissionGroupInfo().apply {
            name = "android.permission-group.LOCATION"
            labelRes = android.R.string.unknownName
            icon = android.R.drawable.ic_menu_mylocation
        })
        // This tap asks again. With no rationale due, a second denial leads to the settings
        // dialog.
        a.tap(R.id.tv_btn_enable_wifi)
        a.denyPermissions()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The message view comes from the permissionx library's dialog layout.
        assertEquals(a.getString(R.string.allow_permission_in_settings_manually),
            dialog.findViewById<TextView>(com.permissionx.guolindev.R.id.messageText).text.toString())
    }

    @Test
    fun speedUpNeedsWifiAndBackTwiceWithin2sFinishes() {
        val a = main()
        // With no active network, the speed-up button only shows a toast.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        a.tap(R.id.tv_btn_speed_up)
        assertEquals(a.getString(R.string.info_please_connect_wifi_first), ShadowToast.getTextOfLatestToast())
        AppHost.connectWifi()
        a.tap(R.id.tv_btn_speed_up)
        // Once connected, exactly one speed-up activity must have been started.
        assertEquals(1, a.opened(WifiSpeedUpActivity::class.java).size)

        a.onBackPressed()
        assertEquals(a.getString(R.string.confirm_to_exit_tips), ShadowToast.getTextOfLatestToast())
        // Moving 2.1 s past the first press closes the window, so the next press counts as a first
        // press again and shows the toast without finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_100))
        a.onBackPressed()
        assertFalse(a.isFinishing)
        // This press comes within the window of the one before it, so the activity finishes.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
