package com.alnoren.quizgame.common.utils

import android.app.Application
import android.os.Build

/**
 * Notes the system the app runs on, once at start.
 */
object SystemUtils {

    fun init(app: Application) {
        Logger.i("SystemUtils", "${app.packageName} on Android ${Build.VERSION.RELEASE} (${Build.MODEL})")
    }
}
