/*
 * Application entry point that picks a process-specific AppDelegate and forwards lifecycle calls
 * to it. attachBaseContext first initializes ActivityTracker with ProxyCallbacks, then reads the
 * process name and chooses a delegate. onCreate sets up crash reporting before the delegate's
 * onCreate runs. ProxyCallbacks gives ActivityTracker user, permission and dialog information by
 * reading UserViewModel and other app singletons.
 */
package com.alnoren.quizgame.application

import android.app.Application
import android.content.Context
import android.os.SystemClock
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.ad.DialogAdGate
import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.common.AppCallback
import com.alnoren.quizgame.common.AppConfig
import com.alnoren.quizgame.common.AppDelegate
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.utils.AppUtils
import com.alnoren.quizgame.common.utils.Logger
import com.alnoren.quizgame.crash.CrashHandler
import com.alnoren.quizgame.function.main.MainDialogs
import com.alnoren.quizgame.function.user.UserViewModel
import com.tencent.bugly.crashreport.CrashReport
import kotlin.reflect.KClass

class ApplicationProxy : Application(), AppDelegate {

    private var delegate: AppDelegate? = null

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        ActivityTracker.instance.init(this, ProxyCallbacks(base))
        initDelegate(base)
    }

    private fun initDelegate(context: Context) {
        var processName: String? = null
        var waitLoop = 0
        // The process name may not be available yet, so retry a few times
        while (processName == null) {
            processName = AppUtils.getProcessName(context)
            if (processName != null) {
                break
            }
            if (++waitLoop > 2) {
                break
            }
            SystemClock.sleep(500L)
        }
        // An unknown process name is treated as the main process; a name that matches neither the
        // main nor the service process gets BaseAppDelegate, whose onCreate does nothing.
        delegate = if (processName == null || AppConfig.instance.getMainProcessName() == processName) {
            QuizAppDelegate(this, processName)
        } else if ("com.coconut.service" == processName) {
            ServiceAppDelegate(this, processName)
        } else {
            null
        }
        if (delegate == null) {
            delegate = BaseAppDelegate(this, processName)
        }
        Logger.setEnabled(false)
    }

    override fun onCreate() {
        super.onCreate()
        initCrashReport()
        delegate?.onCreate()
    }

    override fun isQuizApp(): Boolean {
        // delegate is set in attachBaseContext, so the fallback of true only applies to calls made
        // before it.
        return delegate?.isQuizApp() ?: true
    }

    private fun initCrashReport() {
        CrashHandler.instance.init()
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        CrashReport.setAppChannel(applicationContext, "qihu")
    }

    fun initQuizApp() {
        // Only the main-process delegate has components to start, and initComponents itself
        // ignores repeat calls.
        if (delegate !is QuizAppDelegate) return
        (delegate as QuizAppDelegate).initComponents()
    }

    class ProxyCallbacks(private val context: Context) : AppCallback {
        override fun getUserId(): String? {
            return AppViewModelProvider.instance.getProvider()
                .get(UserViewModel::class.java).userId
        }

        override fun getUserName(): String? {
            return AppViewModelProvider.instance.getProvider()
                .get(UserViewModel::class.java).getUserName()
        }

        override fun hasPermission(): Boolean {
            return AppUtils.hasPermission(context)
        }

        override fun onDialogShow(dialog: BaseDialog<*>) {
            val userViewModel = AppViewModelProvider.instance.getProvider()
                .get(UserViewModel::class.java)
            DialogAdGate.checkDialogShow(dialog, userViewModel.userInfo.value!!.serverUserId)
        }

        override fun getMainDialogs(): Array<KClass<out BaseDialog<*>>> {
            return MainDialogs.instance.getDialogs()
        }

        override fun needsPolicyAlert(): Boolean {
            return false
        }
    }
}
