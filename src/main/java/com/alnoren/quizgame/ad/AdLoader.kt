/*
 * Facade over AdConfig for loading, looking up and throttling ads, plus the analytics that go with
 * each load. showAd pairs every action with a new AdStatsListener, so each load gets its own video
 * timer. The listener runs the raw module, source and channel codes from ad callbacks through the
 * three private mappers before reporting to AdAnalytics, and unknown codes become -1.
 * handleAdEvent turns a failed load event into a toast, with error code 24 getting its own
 * message.
 */
package com.alnoren.quizgame.ad

import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.analytics.AdAnalytics
import com.alnoren.quizgame.common.ad.AdAction
import com.alnoren.quizgame.common.ad.AdConfig
import com.alnoren.quizgame.common.ad.AdHolder
import com.alnoren.quizgame.common.ad.AdListener
import com.alnoren.quizgame.common.event.AdLoadEvent
import com.alnoren.quizgame.common.event.Resource
import com.alnoren.quizgame.utils.ToastUtils
import com.xtwxgr.accomwifiwizard.R

object AdLoader {

    /**
     * Returns the object itself, so AdLoader.instance and AdLoader are the same singleton.
     */
    val instance: AdLoader get() = this

    fun getRewardLiveData(moduleSet: Int): MutableLiveData<Resource<AdLoadEvent>> {
        return AdConfig.getAdLiveData(moduleSet)
    }

    fun showAd(action: AdAction): Boolean {
        // A new listener is made per call, so startTime in one load never affects another.
        return AdConfig.loadAd(action, AdStatsListener())
    }

    fun setAdState(module: Int, limit: Boolean) {
        AdConfig.updateAdState(module, limit)
    }

    fun getAdInfo(adType: Int, allow: Boolean = false): AdHolder {
        return AdConfig.getAdHolder(adType, allow)
    }

    // Like getAdInfo, but the ad stays cached.
    fun peekAdInfo(adType: Int, allow: Boolean = false): AdHolder? {
        return AdConfig.peekAdHolder(adType, allow)
    }

    fun showClickLimitToast() {
        ToastUtils.show(R.string.ad_click_limit_toast)
    }

    fun handleAdEvent(adEvent: AdLoadEvent) {
        // Only the error code is read; the rest of the event is ignored here.
        when (adEvent.errorCode) {
            // 24: the ad click limit has been reached
            24 -> {
                showClickLimitToast()
            }
            else -> {
                // Every other error code, including unknown ones, shows the generic reward-load
                // failure text.
                ToastUtils.show(R.string.reward_ad_load_fail)
            }
        }
    }

    class AdStatsListener : AdListener {
        /**
         * Set when the listener is built and reset on each video show; onVideoEnd reads it to get
         * the play time.
         */
        private var startTime: Long = 0

        init {
            startTime = System.currentTimeMillis()
        }

        override fun onAdStart(module: Int, source: Int, channel: Int, extra: Int) {
            val moduleType = AdLoader.toModuleIndex(module)
            val adSource = AdLoader.toSourceType(source)
            val adChannel = AdLoader.toChannelType(channel)
            AdAnalytics.reportAdStart(moduleType, adSource, adChannel, extra)
        }

        override fun onAdLoaded(module: Int, source: Int, channel: Int) {
            val moduleType = AdLoader.toModuleIndex(module)
            val adSource = AdLoader.toSourceType(source)
            val adChannel = AdLoader.toChannelType(channel)
            AdAnalytics.reportAdFilled(moduleType, adSource, adChannel)
        }

        override fun onAdShown(module: Int, source: Int, channel: Int, extra: Int) {
            val moduleType = AdLoader.toModuleIndex(module)
            val adSource = AdLoader.toSourceType(source)
            val adChannel = AdLoader.toChannelType(channel)
            AdAnalytics.reportAdShow(moduleType, adSource, adChannel, extra)
            // The test compares the mapped value, so it matches raw source 4, which toSourceType
            // turns into 3.
            if (adSource == 3) {
                startTime = System.currentTimeMillis()
                AdAnalytics.reportVideoStart(moduleType)
            }
        }

        /**
         * Clicks carry only the module, so no source or channel is reported.
         */
        override fun onAdClicked(module: Int) {
            val moduleType = AdLoader.toModuleIndex(module)
            AdAnalytics.reportAdClick(moduleType)
        }

        override fun onAdClosed(module: Int, source: Int, channel: Int, extra: Int) {
            val moduleType = AdLoader.toModuleIndex(module)
            val adSource = AdLoader.toSourceType(source)
            val adChannel = AdLoader.toChannelType(channel)
            AdAnalytics.reportAdClose(moduleType, adSource, adChannel, extra)
        }

        override fun onVideoEnd(module: Int, source: Int, channel: Int) {
            val moduleType = AdLoader.toModuleIndex(module)
            // If no source-3 ad has been shown yet, this is measured from when the listener was
            // created. For example, a start at 1,000 ms and an end at 16,000 ms gives 15,000.
            val time = System.currentTimeMillis() - startTime
            AdAnalytics.reportVideoEnd(moduleType, time)
        }
    }

    // Maps an ad control type to the module type used in statistics
    private fun toModuleIndex(module: Int): Int {
        // Types 1 and 2 both give 1, and every type from 3 to 20 gives itself minus one, e.g. 7
        // gives 6; anything else gives -1.
        return when (module) {
            1, 2 -> {
                1
            }
            3 -> {
                2
            }
            4 -> {
                3
            }
            5 -> {
                4
            }
            6 -> {
                5
            }
            7 -> {
                6
            }
            8 -> {
                7
            }
            9 -> {
                8
            }
            10 -> {
                9
            }
            11 -> {
                10
            }
            12 -> {
                11
            }
            13 -> {
                12
            }
            14 -> {
                13
            }
            15 -> {
                14
            }
            16 -> {
                15
            }
            17 -> {
                16
            }
            18 -> {
                17
            }
            19 -> {
                18
            }
            20 -> {
                19
            }
            else -> -1
        }
    }

    // Maps an ad source to the source type used in statistics
    private fun toSourceType(source: Int): Int {
        // Not a shift like the module mapping, e.g. 8 gives 1 and 3 gives 2; unlisted sources such
        // as 1 or 5 give -1.
        return when (source) {
            2 -> {
                5
            }
            3 -> {
                2
            }
            4 -> {
                3
            }
            6 -> {
                6
            }
            7 -> {
                4
            }
            8 -> {
                1
            }
            else -> -1
        }
    }

    // Maps an ad channel to the channel type used in statistics
    private fun toChannelType(channel: Int): Int {
        // Channels 1 and 2 share 2 and channel 3 gives 5, so statistics cannot tell 1 from 2.
        return when (channel) {
            1, 2 -> {
                2
            }
            3 -> {
                5
            }
            else -> -1
        }
    }
}
