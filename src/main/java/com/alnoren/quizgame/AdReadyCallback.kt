package com.alnoren.quizgame

import com.alnoren.quizgame.common.ad.AdDisplayManager
import com.alnoren.quizgame.dialog.SplashDialog

/**
 * An ad that comes on screen takes the place of a pending return splash ad.
 */
class AdReadyCallback : AdDisplayManager.StateListener {
    override fun onAdStateChanged(showing: Boolean) {
        if (showing) {
            SplashDialog.setShowSplash(false)
        }
    }
}
