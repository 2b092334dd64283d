package com.alnoren.quizgame.function.wifi

import android.app.Application

object WifiHelper {

    val instance: WifiHelper get() = this

    // Starts listening to the platform's Wi-Fi broadcasts for the whole process
    fun init(app: Application) {
        WifiStateMonitor.register(app)
    }
}
