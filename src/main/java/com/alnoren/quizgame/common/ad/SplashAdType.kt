package com.alnoren.quizgame.common.ad

import com.cs.bd.ad.AdSdkApi

/**
 * A loaded splash ad.
 */
class SplashAdType internal constructor(ad: AdSdkApi.PlaceholderAd, events: AdSdkApi.ShowListener) :
    AdInfo(ad, events)
