/*
 * Shows the signal strength and link speed of the current connection on the shared info layout.
 * Both are read once from the Wi-Fi manager's connection info in onCreate, so the values do not
 * update while the screen stays open.
 */
package com.alnoren.quizgame.function.wifi.speedup

import android.net.wifi.WifiInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alnoren.quizgame.utils.WifiUtil
import com.xtwxgr.accomwifiwizard.R

/**
 * Signal and link speed of the current Wi-Fi.
 */
class WifiSpeedUpActivity : AppCompatActivity() {

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wifi_activity_info)
        findViewById<View>(R.id.wifi_btn_info_back).setOnClickListener { finish() }
        val info = WifiUtil.wifiManager.connectionInfo
        findViewById<TextView>(R.id.wifi_tv_info_title).setText(R.string.wifi_speed_up_title)
        findViewById<TextView>(R.id.wifi_tv_info_ssid).text = WifiUtil.getCurrentSsid()
        // The RSSI is printed as it is, in dBm, so -55 gives "-55 dBm".
        findViewById<TextView>(R.id.wifi_tv_info_first).text = getString(R.string.wifi_value_signal, "${info.rssi} dBm")
        findViewById<TextView>(R.id.wifi_tv_info_second).text =
            getString(R.string.wifi_value_link_speed, "${info.linkSpeed} ${WifiInfo.LINK_SPEED_UNITS}")
    }
}
