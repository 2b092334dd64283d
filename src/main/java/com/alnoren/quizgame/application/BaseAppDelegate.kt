/*
 * Shared delegate base for every process, giving subclasses two setup steps to call from their
 * onCreate. initStatistics configures StatisticsManager with the main process name, product id and
 * a host read from resources, and routes its crash reports to CrashHandler. initAdSdks starts
 * several ad SDKs, then AdSdkApi with client parameters built from the buy channel, version code
 * and ExchangeRateHolder. It also registers a BuyChannelManager listener that rebuilds and
 * reapplies those parameters.
 */
package com.alnoren.quizgame.application

import android.app.Application
import com.bytedance.msdk.api.l
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.ad.params.ClientParams
import com.cs.bd.buychannel.b_2
import com.cs.statistic.ICrashReporter
import com.cs.statistic.StatisticsManager
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.SdkConfig
import com.alnoren.quizgame.MainActivity
import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.common.AppConfig
import com.alnoren.quizgame.common.AppDelegate
import com.alnoren.quizgame.common.ad.AdConfig
import com.alnoren.quizgame.common.channel.BuyChannelManager
import com.alnoren.quizgame.common.utils.AppUtils
import com.alnoren.quizgame.common.utils.Logger
import com.alnoren.quizgame.config.ExchangeRateHolder
import com.alnoren.quizgame.crash.CrashHandler
import com.xtwxgr.accomwifiwizard.R

/**
 * Base process delegate; sets up statistics and the ad SDKs.
 */
open class BaseAppDelegate(protected val application: Application,
                           private val processName: String?) : AppDelegate {

    override fun onCreate() {}

    override fun isQuizApp(): Boolean {
        return super.isQuizApp()
    }

    protected fun initStatistics() {
        val statHosts = arrayOf(application.resources.getString(R.string.diff_statistics_host))
        StatisticsManager.initBasicInfo(AppConfig.instance.getMainProcessName(), AppConfig.instance.getProductId(), statHosts, null)
        // Application state statistics are tied to MainActivity only.
        StatisticsManager.enableApplicationStateStatistic(ActivityTracker.instance.getApplication(),
                arrayOf(MainActivity::class.java), "", false)
        StatisticsManager.registerCrashReporter(CrashReporter)
        val manager = StatisticsManager.getInstance(application)
        manager.enableLog(false)
        manager.setJobSchedulerEnable(true)
    }

    protected fun initAdSdks() {
        TTAdSdk.init(application, AdConfig.instance.getTtAppId())
        l.a(application, AdConfig.instance.getMsdkAppId())

        initKuaishouSdk()

        val channel = BuyChannelManager.instance.getChannel()

        val productVersionCode: Long = AppUtils.getVersionCode(application, application.packageName)
        // The third argument is true exactly when ExchangeRateHolder is not enabled.
        val params = ClientParams(channel, productVersionCode, !ExchangeRateHolder.instance.isEnabled())
        params.setUseFrom(BuyChannelManager.instance.getUseFrom().toString())
        Logger.i("UseFrom", BuyChannelManager.instance.getUseFrom().toString())

        // Client parameters are set before initSDK, which reads its user id from
        // StatisticsManager; QuizAppDelegate runs initStatistics before this step,
        // ServiceAppDelegate does not.
        AdSdkApi.setClientParams(application, params)
        AdSdkApi.setEnableLog(false)
        AdSdkApi.initSDK(
            application, application.packageName,
            StatisticsManager.getUserId(application), "",
            AppUtils.getAppChannel(application), null
        )

        // The listener body rebuilds ClientParams from the channel current at that moment and
        // reapplies them. It also sets TTAdSdk's direct download network types, which this method
        // does not set during initialization.
        BuyChannelManager.instance.addListener(object : b_2 {
            override fun a(buyChannel: String?) {
                val versionCode = AppUtils.getVersionCode(application, application.packageName)
                val params = ClientParams(BuyChannelManager.instance.getChannel(), versionCode, !ExchangeRateHolder.instance.isEnabled())
                params.setUseFrom(BuyChannelManager.instance.getUseFrom().toString())
                AdSdkApi.setClientParams(application, params)
                TTAdSdk.getAdManager().setDirectDownloadNetworkType(*AdConfig.instance.getDirectDownloadNetworkTypes())
                Logger.i("UseFrom", BuyChannelManager.instance.getUseFrom().toString())
            }
        })
    }

    private fun initKuaishouSdk() {
        // The app name comes from ActivityTracker's context, which ApplicationProxy initializes in
        // attachBaseContext before any delegate exists.
        KsAdSDK.init(
          application, SdkConfig.Builder()
            .appId("YOUR_KS_APP_ID")
            .appName(ActivityTracker.instance.getContext().resources?.getString(R.string.app_name))
            .showNotification(true)
            .debug(false)
            .build())
    }

    /**
     * Forwards each throwable that StatisticsManager reports to CrashHandler.log.
     */
    private object CrashReporter : ICrashReporter {
        override fun report(e: Throwable) {
            CrashHandler.instance.log(e)
        }
    }
}
