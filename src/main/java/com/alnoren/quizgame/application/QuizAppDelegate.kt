/*
 * Main-process delegate that splits startup into a light part and a full part. onCreate always
 * prepares system, cache and screen utilities, but starts the full component set only on a first
 * launch; otherwise initComponents waits for ApplicationProxy.initQuizApp. initComponents runs at
 * most once per instance and starts statistics, buy channel handling, ad SDKs, view models,
 * managers and background tasks in a fixed order.
 */
package com.alnoren.quizgame.application

import android.app.Application
import android.content.Context
import com.cs.bd.buychannel.b_2
import com.alnoren.quizgame.AdReadyCallback
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.ScheduleTaskManager
import com.alnoren.quizgame.StartupTask
import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.common.ad.AdDisplayManager
import com.alnoren.quizgame.common.cache.CacheManager
import com.alnoren.quizgame.common.channel.BuyChannelManager
import com.alnoren.quizgame.common.channel.ChannelHelper
import com.alnoren.quizgame.common.task.DefaultTask
import com.alnoren.quizgame.common.task.TaskRunner
import com.alnoren.quizgame.common.utils.AppUtils
import com.alnoren.quizgame.common.utils.Logger
import com.alnoren.quizgame.common.utils.ScreenUtils
import com.alnoren.quizgame.common.utils.SystemUtils
import com.alnoren.quizgame.config.ExchangeRateHolder
import com.alnoren.quizgame.dialog.SplashDialog
import com.alnoren.quizgame.function.autolaunch.AutoLaunchManager
import com.alnoren.quizgame.function.quiz.QuizPropertyViewModel
import com.alnoren.quizgame.function.update.UpdateManager
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.wifi.WifiHelper
import com.alnoren.quizgame.guide.GuideManager
import com.alnoren.quizgame.utils.UtilsManager
import com.alnoren.quizgame.view.CoinAnimationLayer

class QuizAppDelegate(application: Application, processName: String?) : BaseAppDelegate(application, processName) {

    /**
     * Set before any setup step runs, so a repeated or re-entrant call returns without doing
     * anything, even if a step throws.
     */
    private var initialized: Boolean = false

    override fun onCreate() {
        SystemUtils.init(application)
        CacheManager.instance.getCache().load()
        ScreenUtils.init(application)
        if (ActivityTracker.instance.isFirstLaunch()) {
            initComponents()
        }
    }

    fun initComponents() {
        if (!initialized) {
            initialized = true
            // Order matters: statistics come before initAdSdks, whose AdSdkApi.initSDK reads
            // StatisticsManager's user id. ExchangeRateHolder and BuyChannelManager are
            // initialized before initAdSdks and ChannelHelper read the rate flag, channel and
            // rate.
            initStatistics()
            ExchangeRateHolder.init()
            BuyChannelManager.init(application)
            initBuyChannel(application.applicationContext)
            initAdSdks()
            SplashDialog.show(application)
            ScheduleTaskManager.instance.getScheduler().start()
            // The results are discarded; these calls only make the provider supply both view
            // models up front.
            AppViewModelProvider.instance.getProvider().get(UserViewModel::class.java)
            AppViewModelProvider.instance.getProvider().get(QuizPropertyViewModel::class.java)
            UtilsManager.instance.init(application.applicationContext)
            GuideManager.instance.init(application)
            UpdateManager.instance.check()
            TaskRunner.run(application, DefaultTask())
            ChannelHelper.instance.setup(application.applicationContext, ExchangeRateHolder.instance.rate)
            ChannelHelper.instance.setup(application, ExchangeRateHolder.instance.rate)
            CoinAnimationLayer.init()
            AdDisplayManager.instance.addStateListener(AdReadyCallback())
            StartupTask.instance.run(application.applicationContext)
            WifiHelper.instance.init(application)
            AutoLaunchManager.instance.start()
        }
    }

    private fun initBuyChannel(context: Context) {
        BuyChannelManager.instance.addListener(UseFromLogger(context))
    }

    override fun isQuizApp(): Boolean {
        return true
    }

    class UseFromLogger(val context: Context): b_2 {

        override fun a(buyChannel: String?) {
            val returned = BuyChannelManager.instance.isReturned()
            // Music counts as playable when the buy channel reports returned or the app holds
            // permission.
            val playable = returned || AppUtils.hasPermission(context)
            // The message logs the returned flag, the use-from value and the playable flag.
            val message = StringBuilder("买量返回：")
                    .append(returned)
                    .append(", ").append(BuyChannelManager.instance.getUseFrom())
                    .append(",是否可播放音乐：").append(playable)
                    .toString()
            Logger.i("UseFrom", message)
        }
    }
}
