/*
 * Keeps an up-to-date WifiDetailInfo for one SSID. Every WifiStateMonitor callback reruns refresh,
 * which publishes the first scan result with that SSID, and callers pair register with unregister.
 */
package com.alnoren.quizgame.function.wifi.detail

import android.net.wifi.ScanResult
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alnoren.quizgame.function.wifi.WifiStateMonitor
import com.alnoren.quizgame.utils.WifiUtil

class WifiDetailModel(scanResult: ScanResult): ViewModel() {

  private val listener = object: WifiStateMonitor.Listener {
    override fun onConnected() { refresh() }
    override fun onDisconnected() { refresh() }
    override fun onScanResultsChanged() { refresh() }
    override fun onSignalChanged() { refresh() }
    override fun onLinkChanged() { refresh() }
  }
  private val ssid = scanResult.SSID
  /**
   * Starts with the passed scan result, so observers get a value before any refresh.
   */
  val detailLiveData = MutableLiveData(WifiDetailInfo(scanResult))

  fun register() {
    refresh()
    WifiStateMonitor.addListener(listener)
  }

  fun unregister() {
    WifiStateMonitor.removeListener(listener)
  }

  // Updates the detail from the latest scan result with the same SSID
  private fun refresh() {
    val results = WifiUtil.scanResults
    WifiUtil.scanResults = results
    // Only the first match is used; with no match, the previous value stays.
    for (result in results) {
      if (result.SSID == ssid) {
        detailLiveData.value = WifiDetailInfo(result)
        break
      }
    }
  }
}
