/*
 * Shows the same Wi-Fi network detail as the activity version, but as a fragment whose ScanResult
 * comes from the "ScanResult" argument. The fragment-scoped WifiDetailModel outlives the view, so
 * its listener is registered in onViewCreated and removed in onDestroyView, and both LiveData
 * observers are tied to viewLifecycleOwner. Each update rewrites wifiDetail or connecting and then
 * calls bindDetail. bindDetail reads views through requireView and picks the connecting, connected
 * or disconnected layout.
 */
package com.alnoren.quizgame.function.wifi.detail

import android.net.wifi.ScanResult
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.R
import com.alnoren.quizgame.function.wifi.WifiRepository
import com.alnoren.quizgame.function.wifi.dialog.WifiConnectDialog
import com.alnoren.quizgame.utils.WifiUtil

class WifiDetailFragment : BaseAppFragment() {

  private lateinit var scanResult: ScanResult
  private lateinit var wifiDetail: WifiDetailInfo
  // True while the network shown here is the one currently being connected to
  private var connecting: Boolean = false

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
    // The argument is required: without it, scanResult stays uninitialized, and the model factory
    // throws when onViewCreated first touches viewModel.
    arguments?.getParcelable<ScanResult>("ScanResult")?.let {
      scanResult = it
      wifiDetail = WifiDetailInfo(scanResult)
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(com.xtwxgr.accomwifiwizard.R.layout.fragment_wifi_detail, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setClickListeners()
    // register refreshes at once, so a view recreated from the back stack gets an immediate
    // refresh from the latest scan results.
    viewModel.register()
    viewModel.detailLiveData.observe(viewLifecycleOwner, Observer {
      wifiDetail = it
      bindDetail()
    })
    // Observing through viewLifecycleOwner stops updates once the view is destroyed, so
    // bindDetail's requireView calls do not run without a view.
    WifiRepository.connectionInfo.observe(viewLifecycleOwner, Observer {
      connecting = it?.ssid == scanResult.SSID
      bindDetail()
    })
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // This mirrors the register call in onViewCreated. The model itself survives, so skipping it
    // would leave a listener that keeps refreshing while the view is gone, and a second one would
    // be added when the view returns.
    viewModel.unregister()
    viewModel.detailLiveData.removeObservers(viewLifecycleOwner)
    WifiRepository.connectionInfo.removeObservers(viewLifecycleOwner)
  }

  private fun setClickListeners() {
    requireView().findViewById<ImageView>(R.id.iv_btn_back).setOnClickListener {
      navigateBack()
    }
    requireView().findViewById<TextView>(R.id.tv_btn_connect).setOnClickListener {
      connectNetwork()
    }
    requireView().findViewById<TextView>(R.id.tv_btn_disconnect).setOnClickListener {
      WifiUtil.disconnect()
    }
  }

  private fun bindDetail() {
    val detail = wifiDetail
    if (connecting) {
      requireView().findViewById<TextView>(R.id.tv_connecting).visibility = View.VISIBLE
      requireView().findViewById<Group>(R.id.group_connected).visibility = View.GONE
      requireView().findViewById<Group>(R.id.group_disconnect).visibility = View.GONE
    } else {
      requireView().findViewById<TextView>(R.id.tv_connecting).visibility = View.GONE
      requireView().findViewById<Group>(R.id.group_connected).visibility = if (detail.connected) View.VISIBLE else View.GONE
      requireView().findViewById<Group>(R.id.group_disconnect).visibility = if (detail.connected) View.GONE else View.VISIBLE
    }
    requireView().findViewById<TextView>(R.id.tv_wifi_name).text = detail.ssid
    requireView().findViewById<TextView>(R.id.tv_wifi_strength).text = detail.strength
    requireView().findViewById<TextView>(R.id.tv_encryption_model).text = detail.encryption
    requireView().findViewById<TextView>(R.id.tv_link_speed).text = detail.linkSpeed
    requireView().findViewById<TextView>(R.id.tv_ip_address).text = detail.ipAddress
  }

  private fun connectNetwork() {
    if (connecting) {
      return
    }
    val ssid = scanResult.SSID
    if (WifiRepository.isConnected(ssid)) {
      return
    }
    // The dialog needs the host activity; when the fragment is detached, the tap does nothing.
    activity?.let {
      WifiConnectDialog(it, getEntrance(), false, ssid).show()
    }
  }
}
