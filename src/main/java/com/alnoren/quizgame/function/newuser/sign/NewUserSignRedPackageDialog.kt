/*
 * Opens the extra reward by loading a reward ad for scene 4 and showing it once it loads. Clicking
 * open shows the loading view and starts observing the scene's reward live data, with the dialog
 * as lifecycle owner. It then asks AdLoader to show the ad. When the ad reports a reward,
 * grantExtra cashes in the extra coins once through NetProfitViewModel, shows the result dialog
 * and closes.
 */
package com.alnoren.quizgame.function.newuser.sign

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.R
import com.alnoren.quizgame.ad.AdLoader
import com.alnoren.quizgame.ad.BaseAdController
import com.alnoren.quizgame.common.ad.AdDisplayManager
import com.alnoren.quizgame.common.ad.AdHolder
import com.alnoren.quizgame.common.ad.AdShowRequest
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.event.AdLoadEvent
import com.alnoren.quizgame.common.event.Resource
import com.alnoren.quizgame.function.wifi.main.NetProfitViewModel
import com.alnoren.quizgame.view.LoadingView

/**
 * The sign-in's extra reward: a red package opened by watching a reward ad, which grants the rest
 * of the day's coins (the full amount less the normal sixth), then shows the result dialog.
 */
class NewUserSignRedPackageDialog(activity: Activity, tag: String, private val serverUserId: String,
        private val signInViewType: Int) : BaseDialog<NewUserSignRedPackageDialog>(activity, tag) {

    private val adScene = 4
    /**
     * E.g. a double amount of 60 and a normal amount of 10 give 50 extra coins.
     */
    private val extraCoin = NewUserSignManager.getCoinForType(1) - NewUserSignManager.getCoinForType(0)
    /**
     * Makes the cash-in happen at most once, even if the reward callback fires again.
     */
    private var rewarded = false

    private val adObserver = Observer<Resource<AdLoadEvent>> {
        val event = it.getContentIfNotHandled() ?: return@Observer
        // Events of any other scene are ignored and leave the loading view as it is.
        if (event.scene != adScene) return@Observer
        findViewById<LoadingView>(R.id.newuser_red_package_loading).visibility = View.GONE
        // A loaded ad is shown only while the dialog is still on screen; a failed load is handed
        // to AdLoader.handleAdEvent.
        when (event) {
            is AdLoadEvent.AdLoadSuccess -> if (isShowing) showRewardAd(AdLoader.getAdInfo(adScene))
            is AdLoadEvent.AdLoadFail -> AdLoader.handleAdEvent(event)
        }
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.newuser_sign_red_package_dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.newuser_red_package_desc).text =
                context.getString(R.string.newuser_red_package_desc, extraCoin)
        findViewById<View>(R.id.newuser_red_package_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.newuser_red_package_open).setOnClickListener {
            findViewById<LoadingView>(R.id.newuser_red_package_loading).visibility = View.VISIBLE
            AdLoader.getRewardLiveData(adScene).observe(this, adObserver)
            AdLoader.showAd(BaseAdController(activity, adScene, serverUserId))
        }
    }

    private fun showRewardAd(adHolder: AdHolder) {
        // An ad holder without info shows nothing, and the loading view has already been hidden by
        // then.
        val info = adHolder.info ?: return
        adHolder.setListener(object : AdHolder.AdListenerAdapter() {
            override fun onAdReward() {
                super.onAdReward()
                grantExtra()
            }
        })
        AdDisplayManager.show(AdShowRequest(activity, info))
    }

    private fun grantExtra() {
        if (rewarded) return
        rewarded = true
        AppViewModelProvider.get(NetProfitViewModel::class.java)
                .cashIn(extraCoin, context.getString(R.string.newuser_red_package_cash_in_desc))
        // The result uses the constructor's signInViewType together with the extra coins just
        // cashed in.
        NewUserSignManager.showResultDialog(activity, tag, signInViewType, extraCoin)
        dismiss()
    }
}
