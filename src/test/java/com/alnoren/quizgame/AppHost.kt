package com.alnoren.quizgame

import android.app.Activity
import android.app.Application
import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.common.AppCallback
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.http.ResponseCallback
import com.alnoren.quizgame.net.NetRequestManager
import com.alnoren.quizgame.net.bean.CoinInfoRequestBean
import com.alnoren.quizgame.net.bean.CoinInfoResponseBean
import com.android.volley.VolleyError
import org.junit.Assert.assertTrue
import kotlin.reflect.KClass
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.alnoren.quizgame.server.StandInServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.io.FileOutputStream
import java.net.InetAddress

/**
 * Plays the host's part around the app under Robolectric: the stand-in server on this machine, a
 * Wi-Fi connection with a few networks in range, the launcher start, and time passing.
 */
object AppHost {

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Starts the stand-in server at the app's own setting; call before the app makes requests. */
    fun startServer() {
        StandInServer.main(arrayOf())
    }

    /** Wi-Fi on, connected to "HomeNet", with "Cafe" (open) and "Office" (WPA2) in range. */
    fun connectWifi(ssid: String = "HomeNet") {
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val shadowWifi = shadowOf(wifi)
        @Suppress("DEPRECATION")
        wifi.isWifiEnabled = true
        val info: WifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(info).apply {
            setSSID(ssid)
            setBSSID("02:00:00:00:00:01")
            setRssi(-55)
            setLinkSpeed(72)
            setInetAddress(InetAddress.getByName("192.168.1.23"))
            setNetworkId(1)
            setSupplicantState(android.net.wifi.SupplicantState.COMPLETED)
        }
        shadowWifi.setConnectionInfo(info)
        shadowWifi.setScanResults(listOf(
            scanResult(ssid, "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -55),
            scanResult("Cafe", "02:00:00:00:00:02", "[ESS]", -67),
            scanResult("Office", "02:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -80)
        ))
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val shadowConnectivity = shadowOf(connectivity)
        @Suppress("DEPRECATION")
        shadowConnectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
        ))
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowConnectivity.setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    @Suppress("DEPRECATION")
    fun scanResult(ssid: String, bssid: String, capabilities: String, level: Int): ScanResult =
        ScanResult().apply {
            SSID = ssid
            BSSID = bssid
            this.capabilities = capabilities
            this.level = level
            frequency = 2437
        }

    /** For tests of app parts on a plain Application: the tracker the parts read, with no app callbacks. */
    fun attachTracker(app: Application) {
        ActivityTracker.init(app, object : AppCallback {
            override fun getUserId(): String? = null
            override fun getUserName(): String? = null
            override fun hasPermission() = true
            override fun onDialogShow(dialog: BaseDialog<*>) {}
            override fun getMainDialogs(): Array<KClass<out BaseDialog<*>>> = emptyArray()
            override fun needsPolicyAlert() = false
        })
    }

    /** Runs the main looper (without moving its clock) until done() holds, at most 10 s. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    /** The user's coins as the stand-in server holds them. */
    fun serverCoins(): Int {
        var coins = -1
        NetRequestManager.instance.getCoinInfo(CoinInfoRequestBean(), object : ResponseCallback<CoinInfoResponseBean> {
            override fun onSuccess(response: CoinInfoResponseBean) {
                coins = response.data?.existingCoin ?: -1
            }

            override fun onError(error: VolleyError) {}
        })
        runUntil(10_000) { coins != -1 }
        return coins
    }

    /** Starts MainActivity from the launcher intent that the manifest declares. */
    fun launch(extras: Intent.() -> Unit = {}): ActivityController<MainActivity> {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true") // as on a device: else the splash animation pauses
        val intent = (context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).setClassName(context, MainActivity::class.java.name)).apply(extras)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /** The user agreed to the notice before: launches and lets time pass until the main screen shows. */
    fun launchMain(): ActivityController<MainActivity> {
        com.alnoren.quizgame.common.QuizAppState.setPrivacyAgreed(true)
        val c = launch()
        val nav = androidx.navigation.Navigation.findNavController(c.get(), com.xtwxgr.accomwifiwizard.R.id.test_nav_host_fragment)
        check(runUntil(20_000) { nav.currentDestination?.id == com.xtwxgr.accomwifiwizard.R.id.main })
        return c
    }

    /** Lets time pass (main looper and real threads) until done() holds or timeoutMs is over. */
    fun runUntil(timeoutMs: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** The texts of the visible TextViews of the activity's window, top to bottom as laid out. */
    fun screenTexts(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }

    /** Draws the activity's window into a PNG file. */
    fun writePng(activity: Activity, file: File) {
        val root = activity.window.decorView
        val width = 1080
        val height = 1920
        root.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
