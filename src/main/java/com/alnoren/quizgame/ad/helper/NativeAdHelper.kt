package com.alnoren.quizgame.ad.helper

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.alnoren.quizgame.AppViewModelProvider
import com.alnoren.quizgame.ad.AdLoader
import com.alnoren.quizgame.ad.BaseAdController
import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.common.ad.AdDisplayManager
import com.alnoren.quizgame.common.ad.AdShowRequest
import com.alnoren.quizgame.common.ad.NativeAdContainer
import com.alnoren.quizgame.common.event.AdLoadEvent
import com.alnoren.quizgame.common.event.Resource
import com.alnoren.quizgame.function.user.UserViewModel

/**
 * A null retryCount keeps the controller's own default retry count.
 */
class NativeAdHelper(val adPosition: Int, private val retryCount: Int? = null) {

    /**
     * 加载广告
     */
    fun loadAd(context: Context) {
        if (shouldSkipAd()) return

        val userViewModel =
            AppViewModelProvider.instance.getProvider().get(UserViewModel::class.java)
        val sessionId = userViewModel.getSessionId() ?: return
        val controller =
            BaseAdController(context, adPosition, sessionId)
        if (retryCount != null) {
            controller.retryCount = retryCount
        }
        AdLoader.instance.showAd(controller)
    }

    /**
     * 展示广告
     */
    fun showAd(
        activity: ComponentActivity,
        container: NativeAdContainer,
        onAdClose: (() -> Unit)? = null
    ) {
        // The activity also acts as the lifecycle owner, so a missing ad starts a load and shows
        // the ad once it succeeds.
        showAdInternal(activity, container, activity, onAdClose)
    }

    fun showAdInternal(
        activity: Activity,
        container: NativeAdContainer,
        owner: LifecycleOwner?,
        onShow: (() -> Unit)?
    ) {
        // In the background nothing is shown or loaded, and onShow is not called.
        if (shouldSkipAd()) return

        val adInfo = AdLoader.instance.getAdInfo(adPosition)?.info
        if (adInfo != null) {
            // onShow runs before the container is made visible and the request is shown.
            onShow?.invoke()
            container.setVisibility(true)
            AdDisplayManager.instance.show(
                AdShowRequest(activity, adInfo, container)
            )
        } else {
            // The retry below passes a null owner, so a second miss does not start another
            // load-and-observe cycle.
            if (owner != null) {
                loadAd(activity)
                AdLoader.instance.getRewardLiveData(adPosition)
                    .observe(
                        owner,
                        object : Observer<Resource<AdLoadEvent>> {
                            override fun onChanged(t: Resource<AdLoadEvent>) {
                                onLoadResult(t)
                            }

                            fun onLoadResult(resource: Resource<AdLoadEvent>) {
                                val data = resource.data
                                // Events with no data, or for another position, are ignored.
                                if (data?.scene != adPosition) return
                                // Only a success triggers a show; other events leave the container
                                // as it is.
                                if (data is AdLoadEvent.AdLoadSuccess) {
                                    showAdInternal(activity, container, null, onShow)
                                }
                            }
                        }
                    )
            }
        }
    }

    private fun shouldSkipAd(): Boolean {
        return !ActivityTracker.instance.status.isForeground
    }
}
