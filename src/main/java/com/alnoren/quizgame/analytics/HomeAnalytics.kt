package com.alnoren.quizgame.analytics

import android.os.Build
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.statistic.EventLogger
import com.alnoren.quizgame.function.user.UserViewModel
import java.util.Locale

/**
 * Statistics events for the home-page.
 */
object HomeAnalytics {

    // The storage for UserViewModel instance.
    private val userViewModelLazy = lazy {
        // Resolved on the first report and then reused, so the provider must be usable before any
        // home-page event is logged. The default lazy mode is synchronized, so concurrent first
        // calls share one instance.
        AppViewModelProvider.getProvider().get(UserViewModel::class.java)
    }

    // The inner UserViewModel for logging parameter.
    private val userViewModel: UserViewModel
        get() = userViewModelLazy.value

    // Get the user-id or default "-1".
    private val userIdOrDefault: String
        get() = userViewModel.userId ?: "-1"

    /**
     * Report when the user enters the home-page.
     */
    fun reportHomeEnter(fromType: Int, obj: String, tabCategory: String) = EventLogger.logEvent(
        obj = obj,
        operationCode = "home_enter",
        entrance = fromType.toString(),
        tabCategory = tabCategory,
        userId = userIdOrDefault
    )

    /**
     * Report when the home-page is shown.
     */
    fun reportHomeShow() = EventLogger.logEvent(
        operationCode = "home_show",
        userId = userIdOrDefault
    )

    /**
     * Report when the user leaves the home-page.
     */
    fun reportHomeBack(duration: Int) = EventLogger.logEvent(
        operationCode = "home_back",
        entrance = duration.toString(),
        userId = userIdOrDefault
    )

    /**
     * Report when a top-card is clicked.
     */
    fun reportHomeTopClick(index: Int) = EventLogger.logEvent(
        obj = index.toString(),
        operationCode = "home_top_click",
        userId = userIdOrDefault
    )

    /**
     * Report when a middle-card is clicked.
     */
    fun reportHomeMidClick(index: Int) = EventLogger.logEvent(
        obj = index.toString(),
        operationCode = "home_mid_click",
        userId = userIdOrDefault
    )

    /**
     * Report when a list-card is clicked.
     */
    fun reportHomeListClick(index: Int) = EventLogger.logEvent(
        obj = index.toString(),
        operationCode = "home_list_click",
        userId = userIdOrDefault
    )

    /**
     * Report when a function entry is clicked.
     */
    fun reportHomeFunctionClick(index: Int) = EventLogger.logEvent(
        obj = index.toString(),
        operationCode = "home_function_click",
        userId = userIdOrDefault
    )

    /**
     * Report when a task-card is clicked.
     */
    fun reportHomeTaskClick(index: Int) = EventLogger.logEvent(
        obj = index.toString(),
        operationCode = "home_task_click",
        userId = userIdOrDefault
    )

    /**
     * Report when the password view is shown.
     */
    fun reportPasswordShow(type: Int)  = EventLogger.logEvent(
        operationCode = "password_show",
        entrance = type.toString(),
        userId = userIdOrDefault
    )

    /**
     * Report when the password view is clicked.
     */
    fun reportPasswordClick(type: Int) = EventLogger.logEvent(
        operationCode = "password_click",
        entrance = type.toString(),
        userId = userIdOrDefault
    )

    /**
     * Report when the password view is closed.
     */
    fun reportPasswordClose(type: Int, time: Int) = EventLogger.logEvent(
        operationCode = "password_close",
        entrance = type.toString(),
        tabCategory = time.toString(),
        userId = userIdOrDefault
    )

    /**
     * Report when the network entry is clicked.
     */
    fun reportHomeNetworkClick(wifiStatus: Int) = EventLogger.logEvent(
        obj = wifiStatus.toString(),
        operationCode = "homeNetworkClick",
        userId = userIdOrDefault
    )

    /**
     * Report when the initialization view is shown.
     */
    fun reportInitializationShow() = EventLogger.logEvent(
        operationCode = "initialization_show",
        entrance = Build.MANUFACTURER.lowercase(Locale.getDefault()),
        userId = userIdOrDefault
    )

    /**
     * Report when the initialization view is clicked.
     */
    fun reportInitializationClick() = EventLogger.logEvent(
        operationCode = "initialization_click",
        entrance = Build.MANUFACTURER.lowercase(Locale.getDefault()),
        userId = userIdOrDefault
    )

    /**
     * Report when the app is launched into a function.
     */
    fun reportLaunch(type: Int, duration: String, reason: String) = EventLogger.logEvent(
        obj = type.toString(),
        operationCode = "launch",
        entrance = duration,
        tabCategory = reason,
        userId = userIdOrDefault
    )
}
