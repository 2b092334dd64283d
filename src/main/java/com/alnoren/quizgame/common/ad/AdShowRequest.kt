package com.alnoren.quizgame.common.ad

import android.app.Activity
import android.view.ViewGroup

/**
 * What to show where: without a container the ad covers the activity.
 */
class AdShowRequest(val activity: Activity, val ad: AdInfo, val container: ViewGroup? = null) {

    internal var closeShown = true
        private set
    internal var adClickable = false
        private set

    fun setShowClose(show: Boolean) {
        closeShown = show
    }

    fun setClickable(clickable: Boolean) {
        adClickable = clickable
    }
}
