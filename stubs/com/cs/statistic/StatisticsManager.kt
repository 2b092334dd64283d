// Stand-in for the cs statistics SDK (com.cs.statistic.StatisticsManager), which no registry
// serves. It keeps what it is given, in order (uploaded events in `records`), and writes each item
// to the log. Like the SDK's crash statistics, it passes uncaught exceptions to the registered
// ICrashReporter before the previous handler runs.
package com.cs.statistic

import android.app.Application
import android.content.Context
import android.provider.Settings
import android.util.Log

class StatisticsManager private constructor() {

    var logEnabled = false
        private set
    var jobSchedulerEnabled = false
        private set

    fun enableLog(enable: Boolean) {
        logEnabled = enable
        log("enableLog $enable")
    }

    fun setJobSchedulerEnable(enable: Boolean) {
        jobSchedulerEnabled = enable
        log("setJobSchedulerEnable $enable")
    }

    companion object {
        private const val TAG = "StatisticsManager"
        private val manager = StatisticsManager()

        /** Every uploaded event, oldest first. */
        val records: MutableList<Map<String, String>> = mutableListOf()
        var processName: String? = null
            private set
        var productId = 0
            private set
        var hosts: List<String> = emptyList()
            private set
        private var crashReporter: ICrashReporter? = null

        fun initBasicInfo(processName: String, productId: Int, hosts: Array<String>, extra: Any?) {
            this.processName = processName
            this.productId = productId
            this.hosts = hosts.toList()
            log("initBasicInfo $processName $productId ${this.hosts}")
        }

        fun enableApplicationStateStatistic(app: Application, activities: Array<out Class<*>>, key: String, flag: Boolean) {
            log("enableApplicationStateStatistic ${activities.map { it.simpleName }}")
        }

        fun registerCrashReporter(reporter: ICrashReporter) {
            if (crashReporter == null) {
                val previous = Thread.getDefaultUncaughtExceptionHandler()
                Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                    crashReporter?.report(e)
                    previous?.uncaughtException(thread, e)
                }
            }
            crashReporter = reporter
            log("registerCrashReporter")
        }

        fun getInstance(context: Context): StatisticsManager = manager

        /** The device's statistics user id (the Android id). */
        fun getUserId(context: Context): String =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

        @Synchronized
        fun uploadStaticData(event: Map<String, String>) {
            records.add(event)
            log("upload $event")
        }

        private fun log(msg: String) {
            Log.i(TAG, msg)
        }
    }
}
