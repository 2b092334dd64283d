/*
 * Loads and shows a native ad inside a NativeAdContainer for one position, skipping all work while
 * the app is in the background. loadAd starts a request through AdLoader, optionally with a custom
 * retry count. showAd records the close handler and calls showAdInternal, which shows a cached ad
 * at once. When no ad is cached and a lifecycle owner is given, it starts a load and observes
 * AdLoader's LiveData for that position. On a matching success the observer removes itself and
 * calls showAdInternal again without an owner, so that second attempt never starts another load.
 */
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
import com.alnoren.quizgame.common.ad.AdHolder
import com.alnoren.quizgame.common.ad.AdShowRequest
import com.alnoren.quizgame.common.ad.NativeAdContainer
import com.alnoren.quizgame.common.event.AdLoadEvent
import com.alnoren.quizgame.common.event.Resource
import com.alnoren.quizgame.function.user.UserViewModel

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
        // A null retryCount leaves the controller's own value in place.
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
        // Stored in a field, so it also applies to later direct calls of showAdInternal until the
        // next showAd replaces it.
        this.onAdClose = onAdClose
        showAdInternal(activity, container, activity, null)
    }

    // The close handler that showAd was given; it runs when the shown ad is closed.
    private var onAdClose: (() -> Unit)? = null

    // The observer of the load that the last call with an owner started; the next call replaces it.
    private var loadObserver: Observer<Resource<AdLoadEvent>>? = null

    fun showAdInternal(
        activity: Activity,
        container: NativeAdContainer,
        owner: LifecycleOwner?,
        onShow: (() -> Unit)?
    ) {
        // Unlike InterstitialAdHelper, no close callback runs on this early return.
        if (shouldSkipAd()) return

        val holder = AdLoader.instance.getAdInfo(adPosition)
        val adInfo = holder.info
        if (adInfo != null) {
            onAdClose?.let { onClose ->
                holder.setListener(object : AdHolder.AdListenerAdapter() {
                    override fun onAdClosed() = onClose()
                })
            }
            onShow?.invoke()
            container.setVisibility(true)
            AdDisplayManager.instance.show(
                AdShowRequest(activity, adInfo, container)
            )
        } else {
            if (owner != null) {
                loadAd(activity)
                val liveData = AdLoader.instance.getRewardLiveData(adPosition)
                // Removing the earlier observer keeps at most one pending load observer per
                // helper; the new one is tied to owner, so LiveData drops it when owner is
                // destroyed.
                loadObserver?.let(liveData::removeObserver)
                // LiveData hands its current value to a newly active observer, so an event already
                // stored for this position is checked right away.
                liveData
                    .observe(
                        owner,
                        object : Observer<Resource<AdLoadEvent>> {
                            override fun onChanged(t: Resource<AdLoadEvent>) {
                                onLoadResult(t)
                            }

                            fun onLoadResult(resource: Resource<AdLoadEvent>) {
                                val data = resource.data
                                // Events with no data or whose scene is another position are
                                // ignored.
                                if (data?.scene != adPosition) return
                                // Only a success with the ad cached triggers a show, once; other
                                // events leave the container as it is.
                                if (data is AdLoadEvent.AdLoadSuccess && AdLoader.instance.peekAdInfo(adPosition) != null) {
                                    liveData.removeObserver(this)
                                    showAdInternal(activity, container, null, onShow)
                                }
                            }
                        }.also { loadObserver = it }
                    )
            }
        }
    }

    private fun shouldSkipAd(): Boolean {
        return !ActivityTracker.instance.status.isForeground
    }
}
