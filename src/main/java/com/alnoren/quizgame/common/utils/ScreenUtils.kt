/*
 * Caches the screen size once in init() and looks up system bar heights and display cutouts on
 * demand. getScreenWidth and getScreenHeight return 0 until init() runs, and afterwards keep the
 * size seen then, even after rotation.
 */
package com.alnoren.quizgame.common.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Build

object ScreenUtils {

    private var screenWidth = 0
    private var screenHeight = 0

    fun init(app: Application) {
        val metrics = app.resources.displayMetrics
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
    }

    fun getScreenWidth(): Int = screenWidth

    fun getScreenHeight(): Int = screenHeight

    /**
     * Uses the system resources when context is null.
     */
    fun getStatusBarHeight(context: Context?): Int =
        systemDimen(context?.resources ?: Resources.getSystem(), "status_bar_height")

    /** Height of the on-screen navigation bar, 0 without one. */
    fun getBarHeight(): Int = systemDimen(Resources.getSystem(), "navigation_bar_height")

    fun hasNotch(activity: Activity?): Boolean {
        // displayCutout exists only from API 28 on. rootWindowInsets is null before the decor view
        // is attached, and in that case this returns false.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false
        return activity.window?.decorView?.rootWindowInsets?.displayCutout != null
    }

    /**
     * Reads a platform dimen by name. It returns 0 when the platform defines no such resource, for
     * example no navigation_bar_height.
     */
    private fun systemDimen(res: Resources, name: String): Int {
        val id = res.getIdentifier(name, "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
