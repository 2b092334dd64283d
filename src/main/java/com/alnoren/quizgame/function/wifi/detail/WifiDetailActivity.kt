/*
 * Shows the details of one scanned Wi-Fi network full screen and lets the user connect to it or
 * disconnect from it. The ScanResult arrives as an intent extra, seeds a first WifiDetailInfo and
 * is passed to a WifiDetailModel through a custom factory. The model pushes fresh details into
 * detailLiveData, while WifiRepository.connectionInfo decides whether this network is
 * mid-connection. Both feeds end in bindDetail, and the model is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.alnoren.quizgame.function.wifi.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.alnoren.quizgame.R
import com.alnoren.quizgame.analytics.WifiVideoReporter
import com.alnoren.quizgame.function.wifi.WifiRepository
import com.alnoren.quizgame.function.wifi.dialog.WifiConnectDialog
import com.alnoren.quizgame.utils.WifiUtil

class WifiDetailActivity : AppCompatActivity() {

  companion object {

    /**
     * Launches the screen from any Context. A non-Activity context has no task to join, so Android
     * requires FLAG_ACTIVITY_NEW_TASK there, while an Activity context keeps the new screen in its
     * own task.
     */
    fun start(context: Context, scanResult: ScanResult) {
      val intent = Intent(context, WifiDetailActivity::class.java)
      intent.putExtra("ScanResult", scanResult)
      if (context !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }
      context.startActivity(intent)
    }
  }

  private lateinit var scanResult: ScanResult
  private lateinit var wifiDetail: WifiDetailInfo
  // True while the network shown here is the one currently being connected to
  private var connecting: Boolean = false

  /**
   * The factory reads scanResult only when viewModel is first touched, which happens in onCreate
   * after the extra is read, so that first access must stay after the assignment.
   */
  private val viewModel: WifiDetailModel by viewModels {
    object : ViewModelProvider.Factory {
      @Suppress("UNCHECKED_CAST")
      override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return WifiDetailModel(scanResult) as T
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(com.xtwxgr.accomwifiwizard.R.layout.activity_wifi_detail)
    // The extra is required: if it is missing, scanResult stays uninitialized, and the model
    // factory and the connection observer throw on first use.
    intent?.getParcelableExtra<ScanResult>("ScanResult")?.let {
      scanResult = it
      wifiDetail = WifiDetailInfo(scanResult)
    }
    setClickListeners()
    viewModel.register()
    viewModel.detailLiveData.observe(this, Observer {
      wifiDetail = it
      bindDetail()
    })
    WifiRepository.connectionInfo.observe(this, Observer {
      // A null connection info makes this false, so the screen falls back to the connected or
      // disconnected layout.
      connecting = it?.ssid == scanResult.SSID
      bindDetail()
    })
    WifiVideoReporter.reportWifiShow(1)
  }

  override fun onDestroy() {
    super.onDestroy()
    viewModel.unregister()
    viewModel.detailLiveData.removeObservers(this)
    WifiRepository.connectionInfo.removeObservers(this)
  }

  override fun onBackPressed() {
    super.onBackPressed()
    WifiVideoReporter.reportWifiResultBack(1, 2)
  }

  private fun setClickListeners() {
    findViewById<ImageView>(R.id.iv_btn_back).setOnClickListener {
      finish()
      WifiVideoReporter.reportWifiResultBack(1, 1)
    }
    findViewById<TextView>(R.id.tv_btn_connect).setOnClickListener {
      connectNetwork()
      WifiVideoReporter.reportWifiButtonClick(2)
    }
    findViewById<TextView>(R.id.tv_btn_disconnect).setOnClickListener {
      WifiUtil.disconnect()
      WifiVideoReporter.reportWifiButtonClick(1)
    }
  }

  /**
   * Chooses among three states: while connecting, only the connecting label shows; otherwise
   * detail.connected shows either the connected group or the disconnect group, never both.
   */
  private fun bindDetail() {
    val detail = wifiDetail
    if (connecting) {
      findViewById<TextView>(R.id.tv_connecting).visibility = View.VISIBLE
      findViewById<Group>(R.id.group_connected).visibility = View.GONE
      findViewById<Group>(R.id.group_disconnect).visibility = View.GONE
    } else {
      findViewById<TextView>(R.id.tv_connecting).visibility = View.GONE
      findViewById<Group>(R.id.group_connected).visibility = if (detail.connected) View.VISIBLE else View.GONE
      findViewById<Group>(R.id.group_disconnect).visibility = if (detail.connected) View.GONE else View.VISIBLE
    }
    findViewById<TextView>(R.id.tv_wifi_name).text = detail.ssid
    findViewById<TextView>(R.id.tv_wifi_strength).text = detail.strength
    findViewById<TextView>(R.id.tv_encryption_model).text = detail.encryption
    findViewById<TextView>(R.id.tv_link_speed).text = detail.linkSpeed
    findViewById<TextView>(R.id.tv_ip_address).text = detail.ipAddress
  }

  /**
   * Opens the connect dialog only when this network is neither being connected to nor already
   * connected, so taps in those states do nothing.
   */
  private fun connectNetwork() {
    if (connecting) {
      return
    }
    val ssid = scanResult.SSID
    if (WifiRepository.isConnected(ssid)) {
      return
    }
    WifiConnectDialog(this, "activity_tag_${hashCode()}", false, ssid).show()
  }
}
