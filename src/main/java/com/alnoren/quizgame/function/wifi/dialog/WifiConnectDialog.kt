/*
 * Lets the user join one network by its SSID. The security found for that SSID in the last scan
 * decides whether a password field appears and how the platform network configuration is built.
 * Pressing connect checks the password, marks the repository's connection info, then adds, enables
 * and reconnects the network through the Wi-Fi manager before the dialog closes.
 */
package com.alnoren.quizgame.function.wifi.dialog

import android.app.Activity
import android.net.wifi.WifiConfiguration
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.function.wifi.WifiRepository
import com.alnoren.quizgame.function.wifi.detail.WifiDetailInfo
import com.alnoren.quizgame.utils.WifiUtil
import com.xtwxgr.accomwifiwizard.R

/**
 * Joins [ssid]: asks for the password when the network is secured.
 */
@Suppress("DEPRECATION")
class WifiConnectDialog(activity: Activity, tag: String, cancelableOutside: Boolean, private val ssid: String) :
    BaseDialog<WifiConnectDialog>(activity, tag) {

    // Security of the network as the last scan tells it; null when open
    private val encryption = WifiUtil.scanResults.firstOrNull { it.SSID == ssid }
        ?.let { WifiDetailInfo.encryptionOf(it.capabilities) }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.wifi_connect_dialog)
        setCanceledOnTouchOutside(cancelableOutside)
        findViewById<TextView>(R.id.wifi_tv_connect_ssid).text = ssid
        val password = findViewById<EditText>(R.id.wifi_et_password)
        // When there is no scan entry or no recognised security the network counts as open, so the
        // field is hidden and an empty text passes the check below.
        password.visibility = if (encryption != null) View.VISIBLE else View.GONE
        findViewById<View>(R.id.wifi_btn_connect_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.wifi_btn_connect).setOnClickListener {
            val text = password.text.toString()
            if (encryption != null && text.isEmpty()) {
                password.error = context.getString(R.string.wifi_password_empty)
            } else {
                connect(text)
                dismiss()
            }
        }
    }

    private fun connect(password: String) {
        val config = WifiConfiguration().apply {
            // The platform takes the SSID and keys wrapped in double quotes, so MyNet is set as
            // "MyNet".
            SSID = "\"$ssid\""
            when (encryption) {
                null -> allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                "WEP" -> {
                    wepKeys[0] = "\"$password\""
                    allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                }
                else -> preSharedKey = "\"$password\""
            }
        }
        // Marked before asking, so the connected broadcast that follows ends it
        WifiRepository.connectionInfo.value = WifiRepository.ConnInfo(ssid)
        val wifiManager = WifiUtil.wifiManager
        // addNetwork returns the new network's id, and passing true to enableNetwork asks the
        // platform to connect to it.
        wifiManager.enableNetwork(wifiManager.addNetwork(config), true)
        wifiManager.reconnect()
    }
}
