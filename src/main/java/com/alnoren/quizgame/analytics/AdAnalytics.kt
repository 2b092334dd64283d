package com.alnoren.quizgame.analytics

import android.os.Build
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.common.statistic.EventLogger
import com.alnoren.quizgame.function.user.UserViewModel
import java.util.Calendar
import java.util.Locale

/**
 * Statistics events for advertising.
 */
object AdAnalytics {

    // The storage for UserViewModel instance.
    private val userViewModelLazy = lazy {
        // Resolved on the first report and then kept for the life of this object, so the provider
        // must be usable before any ad event is logged. The default lazy mode is synchronized, so
        // concurrent first reports share one instance.
        AppViewModelProvider.getProvider().get(UserViewModel::class.java)
    }

    // The inner UserViewModel for logging parameter.
    private val userViewModel: UserViewModel
        get() = userViewModelLazy.value

    // Get the user-id or default "-1".
    private val userIdOrDefault: String
        get() = userViewModel.userId ?: "-1"

    /**
     * Report when an advertisement is requested.
     */
    fun reportAdRequest(channel: Int) = EventLogger.logEvent(
        obj = channel.toString(),
        operationCode = "ad_request",
        entrance = Build.MANUFACTURER.lowercase(Locale.getDefault()),
        userId = userIdOrDefault
    )

    /**
     * Report when an advertisement request starts.
     */
    fun reportAdStart(moduleType: Int, adSource: Int, adChannel: Int, extra: Int) = EventLogger.logEvent(
        obj = moduleType.toString(),
        operationCode = "ad_request",
        entrance = Build.MANUFACTURER.lowercase(Locale.getDefault()),
        tabCategory = adSource.toString(),
        position = adChannel.toString(),
        associatedObj = extra.toString(),
        userId = userIdOrDefault
    )

    /**
     * Report when an advertisement is filled.
     */
    fun reportAdFilled(moduleType: Int, adSource: Int, adChannel: Int) = EventLogger.logEvent(
        obj = moduleType.toString(),
        operationCode = "ad_filled",
        entrance = Build.MANUFACTURER.lowercase(Locale.getDefault()),
        tabCategory = adSource.toString(),
        position = adChannel.toString(),
        userId = userIdOrDefault
    )

    /**
     * Report when an advertisement is shown.
     */
    fun reportAdShow(moduleType: Int, adSource: Int, adChannel: Int, price: Int) =
        EventLogger.logEvent(
            obj = moduleType.toString(),
            operationCode = "ad_show",
            entrance = Build.MANUFACTURER.lowercase(Locale.getDefault()),
            tabCategory = adSource.toString(),
            position = adChannel.toString(),
            associatedObj = price.toString(),
            userId = userIdOrDefault
        )

    /**
     * Report when an advertisement is clicked.
     */
    fun reportAdClick(moduleType: Int, adSource: Int = -1, adChannel: Int = -1, price: Int = -1) =
        EventLogger.logEvent(
            obj = moduleType.toString(),
            operationCode = "ad_click",
            entrance = Build.MANUFACTURER.lowercase(Locale.getDefault()),
            tabCategory = adSource.toString(),
            position = adChannel.toString(),
            associatedObj = price.toString(),
            userId = userIdOrDefault
        )

    /**
     * Report when an advertisement is closed.
     */
    fun reportAdClose(moduleType: Int, adSource: Int, adChannel: Int, price: Int) =
        EventLogger.logEvent(
            obj = moduleType.toString(),
            operationCode = "ad_close",
            entrance = Build.MANUFACTURER.lowercase(Locale.getDefault()),
            tabCategory = adSource.toString(),
            position = adChannel.toString(),
            associatedObj = price.toString(),
            userId = userIdOrDefault
        )

    /**
     * Report when a video starts.
     */
    fun reportVideoStart(moduleType: Int) = EventLogger.logEvent(
        obj = moduleType.toString(),
        operationCode = "video_start",
        entrance = Build.MANUFACTURER.lowercase(Locale.getDefault()),
        tabCategory = "3",
        userId = userIdOrDefault
    )

    /**
     * Report when a video ends.
     *
     * @param videoTime The playing duration of the video in milliseconds, reported in seconds
     */
    fun reportVideoEnd(moduleType: Int, videoTime: Long) = EventLogger.logEvent(
        obj = moduleType.toString(),
        operationCode = "video_end",
        entrance = Build.MANUFACTURER.lowercase(Locale.getDefault()),
        tabCategory = "3",
        associatedObj = (videoTime / 1000f).toString(),
        userId = userIdOrDefault
    )

    /**
     * Report if the AD has been blocked.
     *
     * @param blocked Whether the AD has been blocked.
     */
    fun reportAdBlocking(blocked: Boolean) = EventLogger.logEvent(
        obj = Calendar.getInstance().get(Calendar.HOUR_OF_DAY).toString(),  // 24-hour
        operationCode = "ad_blocking",
        entrance = if (blocked) "1" else "0",
        userId = userIdOrDefault
    )
}
