package com.alnoren.quizgame.analytics

import android.os.Build
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.statistic.EventLogger
import com.alnoren.quizgame.function.user.UserViewModel
import java.util.Locale

/**
 * Statistics events for red-packets.
 */
object RedPacketAnalytics {

    // The storage for UserViewModel instance.
    private val userViewModelLazy = lazy {
        // Resolved on the first report and then reused, so the provider must be usable before any
        // red-packet event is logged. The default lazy mode is synchronized, so threads reporting
        // at the same time get the same instance.
        AppViewModelProvider.getProvider().get(UserViewModel::class.java)
    }

    // The inner UserViewModel for logging parameter.
    private val userViewModel: UserViewModel
        get() = userViewModelLazy.value

    // Get the user-id or default "-1".
    private val userIdOrDefault: String
        get() = userViewModel.userId ?: "-1"

    /**
     * Report when the floating red-packet icon is shown.
     */
    fun reportFloatPocketShow(time: Int) = EventLogger.logEvent(
        obj = time.toString(),
        operationCode = "floatpocket_show",
        userId = userIdOrDefault
    )

    /**
     * Report when the floating red-packet icon is clicked.
     */
    fun reportFloatPocketClick(type: Int) = EventLogger.logEvent(
        obj = type.toString(),
        operationCode = "floatpocket_click",
        userId = userIdOrDefault
    )

    /**
     * Report when a red-packet is shown.
     */
    fun reportHbShow(time: Int) = EventLogger.logEvent(
        obj = time.toString(),
        operationCode = "hb_show",
        userId = userIdOrDefault
    )

    /**
     * Report when a red-packet is opened.
     */
    fun reportHbOpen(time: Int, value: Int = -1) = EventLogger.logEvent(
        obj = time.toString(),
        operationCode = "hb_open",
        entrance = value.toString(),
        userId = userIdOrDefault
    )

    /**
     * Report when a red-packet is opened with its animation.
     *
     * @param duration The duration in milliseconds, reported in whole seconds
     */
    fun reportHbOpenGif(time: Int, value: Int, duration: Long) = EventLogger.logEvent(
        obj = time.toString(),
        operationCode = "hb_open_gif",
        entrance = value.toString(),
        tabCategory = (duration / 1000).toString(),
        associatedObj = Build.MANUFACTURER.lowercase(Locale.getDefault()),
        userId = userIdOrDefault
    )

    /**
     * Report when a red-packet is closed.
     */
    fun reportHbClose(time: Int, value: Int) = EventLogger.logEvent(
        obj = time.toString(),
        operationCode = "hb_close",
        entrance = value.toString(),
        userId = userIdOrDefault
    )

    /**
     * Report when the red-packet receiving dialog is shown.
     */
    fun reportHbReceiveShow(count: Int) = EventLogger.logEvent(
        obj = count.toString(),
        operationCode = "hb_receive_show",
        userId = userIdOrDefault
    )

    /**
     * Report when the red-packet receiving dialog is clicked.
     */
    fun reportHbReceiveClick(count: Int) = EventLogger.logEvent(
        obj = count.toString(),
        operationCode = "hb_receive_click",
        userId = userIdOrDefault
    )

    /**
     * Report when the red-packet receiving dialog is closed.
     */
    fun reportHbReceiveClose(count: Int, type: Int) = EventLogger.logEvent(
        obj = count.toString(),
        operationCode = "hb_receive_close",
        entrance = type.toString(),
        userId = userIdOrDefault
    )
}
