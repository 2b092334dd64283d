/*
 * Shows the current network's encryption on the shared info layout and hides its second line. The
 * value is the scan result matching the current connection, run through WifiDetailInfo, so an open
 * network reads as the open label. With no matching scan result, it reads as unknown.
 */
package com.alnoren.quizgame.function.wifi.security

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alnoren.quizgame.function.wifi.detail.WifiDetailInfo
import com.alnoren.quizgame.utils.WifiUtil
import com.xtwxgr.accomwifiwizard.R

/**
 * Encryption of the current Wi-Fi, as its scan result tells it.
 */
class WifiSecurityActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wifi_activity_info)
        findViewById<View>(R.id.wifi_btn_info_back).setOnClickListener { finish() }
        val encryption = WifiUtil.getCurrentScanResult()?.let { WifiDetailInfo(it).encryption }
        findViewById<TextView>(R.id.wifi_tv_info_title).setText(R.string.wifi_security_title)
        findViewById<TextView>(R.id.wifi_tv_info_ssid).text = WifiUtil.getCurrentSsid()
        findViewById<TextView>(R.id.wifi_tv_info_first).text =
            getString(R.string.wifi_value_encryption, encryption ?: getString(R.string.wifi_value_unknown))
        findViewById<View>(R.id.wifi_tv_info_second).visibility = View.GONE
    }
}
