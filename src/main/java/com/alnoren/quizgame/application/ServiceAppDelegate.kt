/*
 * Delegate for the service process that initializes the buy channel and then the ad SDKs, without
 * statistics.
 */
package com.alnoren.quizgame.application

import android.app.Application
import com.alnoren.quizgame.common.channel.BuyChannelManager

class ServiceAppDelegate(application: Application, processName: String?) :
    BaseAppDelegate(application, processName) {

    override fun onCreate() {
        super.onCreate()
        BuyChannelManager.init(application)
        initAdSdks()
    }
}
