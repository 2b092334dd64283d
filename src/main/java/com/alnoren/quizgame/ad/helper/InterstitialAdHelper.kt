/*
 * Loads and shows a full-screen ad for one fixed position, doing nothing while the app is in the
 * background. loadAd hands AdLoader a BaseAdController built from the user's session id. showAd
 * later takes whatever AdLoader holds for that position and passes it to AdDisplayManager, so a
 * load must have finished earlier for showAd to display anything.
 */
package com.alnoren.quizgame.ad.helper

import android.app.Activity
import android.content.Context
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.ad.AdLoader
import com.alnoren.quizgame.ad.BaseAdController
import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.common.ad.AdDisplayManager
import com.alnoren.quizgame.common.ad.AdHolder
import com.alnoren.quizgame.common.ad.AdShowRequest
import com.alnoren.quizgame.function.user.UserViewModel

class InterstitialAdHelper(private val adPosition: Int) {
    /**
     * 加载广告
     */
    fun loadAd(context: Context) {
        if (shouldSkipAd()) return

        val userViewModel =
            AppViewModelProvider.instance.getProvider().get(UserViewModel::class.java)
        val sessionId = userViewModel.getSessionId() ?: return
        AdLoader.instance.showAd(
            BaseAdController(context, adPosition, sessionId)
        )
    }

    /**
     * 展示广告
     */
    fun showAd(activity: Activity, onAdClose: () -> Unit) {
        // Every early exit still calls onAdClose, so a caller waiting on it moves on whether or
        // not an ad appears.
        if (shouldSkipAd()) {
            onAdClose()
            return
        }
        val adHolder = AdLoader.instance.getAdInfo(adPosition)
        val adInfo = adHolder?.info
        if (adHolder == null || adInfo == null) {
            onAdClose()
            return
        }
        // On this path onAdClose runs from CloseListener only once the displayed ad closes.
        adHolder.setListener(CloseListener(onAdClose))
        AdDisplayManager.instance.show(
            AdShowRequest(activity, adInfo)
        )
    }

    private fun shouldSkipAd(): Boolean {
        return !ActivityTracker.instance.status.isForeground
    }

    private class CloseListener(private val onAdClose: () -> Unit) : AdHolder.AdListenerAdapter() {

        override fun onAdClosed() {
            super.onAdClosed()

            onAdClose()
        }
    }
}
