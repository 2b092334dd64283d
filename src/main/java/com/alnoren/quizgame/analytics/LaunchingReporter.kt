/*
 * Sends splash-screen events through EventLogger, each with an event name in data1 and
 * useUserInfoCache set to true. A boolean stored in PrefsHolder marks whether the first splash
 * launch is still pending. The interrupt report reads that flag and sends it as "1" or "2", and
 * only setFirstUploadSplashLaunch changes it. The interrupt and show reports also add the device
 * manufacturer in data8.
 */
package com.alnoren.quizgame.analytics

import android.os.Build
import com.alnoren.quizgame.common.statistic.EventLogger
import com.alnoren.quizgame.common.utils.ScreenUtils
import com.alnoren.quizgame.common.pref.PrefsHolder
import java.util.Locale

object LaunchingReporter {

    /**
     * Preference key for the first-launch flag; while it has never been saved, the getter's
     * default makes it read as true.
     */
    private const val KEY_FIRST_UPLOAD_SPLASH_LAUNCH = "key_first_upload_splash_launch"

    fun isFirstUploadSplashLaunch(): Boolean {
        return PrefsHolder.instance.get(KEY_FIRST_UPLOAD_SPLASH_LAUNCH, true)
    }

    fun setFirstUploadSplashLaunch(isFirst: Boolean) {
        // put alone does not persist the value; the chained save() call writes it.
        PrefsHolder.instance.put(KEY_FIRST_UPLOAD_SPLASH_LAUNCH, isFirst).save()
    }

    // 【开屏】Interrupt
    fun reportLaunchingInterrupt(duration: String,
        tabCategory: String) {
        // A true flag sends "1" and false sends "2"; reading the flag here leaves it unchanged.
        val isFirst = if (isFirstUploadSplashLaunch()) "1" else "2"
        // Lowercased with the device's default locale, so a manufacturer of "Samsung" is sent as
        // "samsung".
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
        EventLogger.uploadEvent(data1 = "launching_interrupt", data2 = duration,
            data6 = tabCategory, data7 = isFirst, data8 = manufacturer,
            useUserInfoCache = true)
    }

    // 【开屏】Show
    fun reportLaunchingShow(duration: String, entrance: String,
        reason: String, position: String) {
        // 是否存在虚拟导航栏
        val hasVirtualNavigation = ScreenUtils.getBarHeight() > 0
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
        // The userId slot carries "1" when getBarHeight() is above zero and "2" otherwise, not a
        // user id.
        EventLogger.uploadEvent(data1 = "launching_show", data2 = duration,
            data5 = entrance, data6 = reason, data7 = position,
            data8 = manufacturer, userId = if (hasVirtualNavigation) "1" else "2",
            useUserInfoCache = true)
    }

    /**
     * 【开屏】广告show
     */
    fun reportLaunchingAdShow(obj: String) {
        EventLogger.uploadEvent(data1 = "launchingad_show", data2 = obj,
            useUserInfoCache = true)
    }
}
