package com.alnoren.quizgame.function.wifi

import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.utils.WifiUtil

object WifiRepository {

    class ConnInfo(val ssid: String)

    // The network a connect request is under way for; null once it has ended
    val connectionInfo = MutableLiveData<ConnInfo?>()

    fun isConnected(ssid: String): Boolean = WifiUtil.getCurrentSsid() == ssid
}
