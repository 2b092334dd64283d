package com.alnoren.quizgame.common.ad

import com.cs.bd.ad.AdSdkApi

/**
 * A loaded ad, as AdHolder hands it to AdShowRequest; events reach the loader's listener and the
 * holder's adapter.
 */
open class AdInfo internal constructor(
    internal val ad: AdSdkApi.PlaceholderAd,
    internal val events: AdSdkApi.ShowListener
) {
    /** Returns the ad, taken but not shown, to its position's cache for the next that asks. */
    internal var putBack: () -> Unit = {}

    fun getAdType(): Int = ad.adType
}
