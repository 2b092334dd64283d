package com.alnoren.quizgame.common.ad

import android.net.ConnectivityManager
import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.ad.AdModuleRegistry
import com.alnoren.quizgame.common.event.AdLoadEvent
import com.alnoren.quizgame.common.event.Resource
import com.alnoren.quizgame.common.pref.PrefsHolder
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.cs.bd.ad.AdSdkApi
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Loads ads through the ad SDK, keeps the loaded one per position and reports each result on the
 * position's LiveData.
 */
object AdConfig {

    val instance: AdConfig get() = this

    // A reward load refused by the filter (ad blocking) fails with the click-limit code.
    private const val ERROR_CLICK_LIMIT = 24

    // Ad type per ad category: 0 splash, 1 reward, 2 info flow, 3 full video
    private val categoryTypes = intArrayOf(
        AdSdkApi.TYPE_SPLASH, AdSdkApi.TYPE_REWARD_VIDEO, AdSdkApi.TYPE_NATIVE, AdSdkApi.TYPE_FULL_VIDEO
    )

    private val liveDataMap = HashMap<Int, MutableLiveData<Resource<AdLoadEvent>>>()
    private val holders = HashMap<Int, AdHolder>()
    private val limited = HashMap<Int, Boolean>()

    fun getTtAppId() = TTAdConfig("YOUR_TT_APP_ID")

    fun getMsdkAppId() = "YOUR_MSDK_APP_ID"

    // Apps from ads are downloaded directly on Wi-Fi only.
    fun getDirectDownloadNetworkTypes() = intArrayOf(ConnectivityManager.TYPE_WIFI)

    @Synchronized
    fun getAdLiveData(moduleSet: Int): MutableLiveData<Resource<AdLoadEvent>> =
        liveDataMap.getOrPut(moduleSet) { MutableLiveData() }

    /** A limited position loads nothing and hands out no ad unless asked to allow it. */
    fun updateAdState(module: Int, limit: Boolean) {
        limited[module] = limit
    }

    /** Takes the loaded ad of the position; the holder's info is null when there is none. */
    fun getAdHolder(adType: Int, allow: Boolean): AdHolder {
        if (limited[adType] == true && !allow) return AdHolder(null)
        return holders.remove(adType) ?: AdHolder(null)
    }

    /** Like getAdHolder, but leaves the ad in place; null when there is none. */
    fun peekAdHolder(adType: Int, allow: Boolean): AdHolder? {
        if (limited[adType] == true && !allow) return null
        return holders[adType]
    }

    /** Starts a load for the action's position; false when none was started. */
    fun loadAd(action: AdAction, listener: AdListener): Boolean {
        val context = action.context ?: return false
        val position = action.priority
        if (limited[position] == true) return false
        val moduleId = action.provider?.resolveAdModule(context, position) ?: return false
        // The provider records each module id under its category.
        val category = (0..3).firstOrNull { AdModuleRegistry.getRewardIds(it)?.contains(moduleId) == true } ?: 2
        val filter = action.filter
        if (filter?.shouldShow(category) == false) return false
        if (category == 1 && filter?.isRewardAllowed(moduleId) == false) {
            getAdLiveData(position).postValue(Resource(AdLoadEvent.AdLoadFail(position, ERROR_CLICK_LIMIT)))
            return false
        }
        request(action, moduleId, categoryTypes[category], listener)
        return true
    }

    // The stand-in SDK names no ad source, channel or price: they go out as 0.
    private fun request(action: AdAction, moduleId: Int, adType: Int, listener: AdListener) {
        val context = action.context ?: return
        val position = action.priority
        val height = action.container?.height ?: 0
        AdSdkApi.loadAd(context, moduleId, adType, { action.filter?.filterItems(it) ?: true },
            object : AdSdkApi.LoadListener {
                override fun onStart() = listener.onAdStart(position, 0, 0, 0)

                override fun onLoaded(ad: AdSdkApi.PlaceholderAd) {
                    var holder: AdHolder? = null
                    val events = object : AdSdkApi.ShowListener {
                        override fun onShow() {
                            countShow(ad.moduleId)
                            listener.onAdShown(position, 0, 0, 0)
                            holder?.adapter?.onAdShow()
                        }

                        override fun onFinish() {
                            if (adType == AdSdkApi.TYPE_REWARD_VIDEO || adType == AdSdkApi.TYPE_FULL_VIDEO) {
                                listener.onVideoEnd(position, 0, 0)
                            }
                            holder?.adapter?.onAdFinish()
                        }

                        override fun onReward() {
                            holder?.adapter?.onAdReward()
                        }

                        override fun onClose() {
                            listener.onAdClosed(position, 0, 0, 0)
                            holder?.adapter?.onAdClosed()
                        }
                    }
                    val info = if (ad.adType == AdSdkApi.TYPE_SPLASH) SplashAdType(ad, events) else AdInfo(ad, events)
                    holder = AdHolder(info, height).also { holders[position] = it }
                    info.putBack = { holders.putIfAbsent(position, holder!!) }
                    listener.onAdLoaded(position, 0, 0)
                    getAdLiveData(position).value = Resource(AdLoadEvent.AdLoadSuccess(position))
                }

                override fun onFail(errorCode: Int) {
                    if (action.retryCount > 0) {
                        action.retryCount--
                        request(action, moduleId, adType, listener)
                        return
                    }
                    getAdLiveData(position).value = Resource(AdLoadEvent.AdLoadFail(position, errorCode))
                }
            })
    }

    // Counts a shown ad for AdModuleFilter's caps: in total and for today.
    private fun countShow(moduleId: Int) {
        val prefs = PrefsHolder.instance
        val frequencyKey = "key_ad_show_frequency_module_$moduleId"
        val dayKey = "key_ad_day_show_count_" + SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
            .format(Date(System.currentTimeMillis())) + "_" + moduleId
        prefs.put(frequencyKey, prefs.get(frequencyKey, 0) + 1)
        prefs.put(dayKey, prefs.get(dayKey, 0) + 1).save()
    }
}
