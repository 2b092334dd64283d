package com.alnoren.quizgame.dialog

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.widget.FrameLayout
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.ad.ActivityAdController
import com.alnoren.quizgame.ad.AdLoader
import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.common.ad.AdDisplayManager
import com.alnoren.quizgame.common.ad.AdHolder
import com.alnoren.quizgame.common.ad.AdShowRequest
import com.alnoren.quizgame.common.event.AdLoadEvent
import com.alnoren.quizgame.common.utils.Logger
import com.alnoren.quizgame.event.ShowSplashDialogEvent
import com.alnoren.quizgame.function.user.UserViewModel
import org.greenrobot.eventbus.EventBus

/**
 * The splash ad shown when the user comes back to the app (the cold start has SplashFragment).
 * It closes with its ad.
 */
class SplashDialog(
    private val activity: Activity,
    private val tag: String,
    private val ad: AdHolder
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    fun showSplash() {
        val container = FrameLayout(context)
        setContentView(container)
        ad.setListener(object : AdHolder.AdListenerAdapter() {
            override fun onAdClosed() {
                dismiss()
            }
        })
        show()
        Logger.i(tag, "show splash ad")
        AdDisplayManager.show(AdShowRequest(activity, ad.getAd()!!, container))
    }

    companion object {
        private const val SPLASH_AD = 1

        /** Set when the user left the app; the next start of MainActivity shows a splash ad. */
        private var showSplash = false

        /**
         * Starts the hot-start splash: a splash ad that loads while one is due is announced to
         * MainActivity.
         */
        fun show(app: Application) {
            AdLoader.getRewardLiveData(SPLASH_AD).observeForever {
                if (showSplash && it.peekContent() is AdLoadEvent.AdLoadSuccess) {
                    EventBus.getDefault().post(ShowSplashDialogEvent())
                }
            }
        }

        /**
         * true: a splash ad is due on the return to the app, and one is requested for it.
         * false: none is due (e.g. coming back from a sign-in or payment page).
         */
        fun setShowSplash(show: Boolean) {
            showSplash = show
            if (!show) return
            val activity = ActivityTracker.currentActivity() ?: return
            val userId = AppViewModelProvider.get(UserViewModel::class.java).userId ?: ""
            AdLoader.showAd(ActivityAdController(activity, SPLASH_AD, userId))
        }

        /**
         * Takes the loaded splash ad when one is due; null when none is due or none has loaded.
         */
        fun loadAd(): AdHolder? {
            if (!showSplash) return null
            if (AdLoader.peekAdInfo(SPLASH_AD)?.getAd() == null) return null
            showSplash = false
            return AdLoader.getAdInfo(SPLASH_AD)
        }
    }
}
