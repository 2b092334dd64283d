package com.alnoren.quizgame

import com.alnoren.quizgame.common.BasePresenter
import com.alnoren.quizgame.dialog.SplashDialog

class MainPresenter(activity: MainActivity) : BasePresenter() {

    /**
     * A MainActivity that is only restarting itself shows no splash ad.
     */
    fun setSplashEnabled(enabled: Boolean) {
        if (!enabled) {
            SplashDialog.setShowSplash(false)
        }
    }
}
