/*
 * Checks AdLoader and its helpers on a plain Application: a reward ad loaded and shown in a dialog
 * pays its reward once, NativeAdHelper runs its close callback on close and lets several waiting
 * calls share one ad, failed loads report their code and code 24 shows the click-limit toast,
 * AdModuleFilter drops capped children, stored ad blocking refuses reward ads, and AdStatsListener
 * maps its arguments into report fields. Loads finish through the main looper, so each test idles
 * it after AdLoader.showAd before it reads getRewardLiveData or getAdInfo. AdLoader, PrefsHolder
 * and ConfigManager keep their state across the tests of this process, which is why the blocking
 * test restores its config at the end.
 */
package com.alnoren.quizgame.ad

import com.alnoren.quizgame.AppHost
import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import com.alnoren.quizgame.common.ad.AdDisplayManager
import com.alnoren.quizgame.common.ad.AdHolder
import com.alnoren.quizgame.common.ad.AdShowRequest
import com.alnoren.quizgame.common.ad.NativeAdContainer
import com.alnoren.quizgame.ad.helper.NativeAdHelper
import androidx.activity.ComponentActivity
import com.alnoren.quizgame.common.event.AdLoadEvent
import com.alnoren.quizgame.common.pref.PrefsHolder
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import com.cs.statistic.StatisticsManager
import org.json.JSONObject
import com.xtwxgr.accomwifiwizard.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdLoaderTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // Done before each test, ahead of any ad call made on this application.
        AppHost.attachTracker(app)
    }

    /**
     * Runs the tasks that are due on the main looper now, without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first search for the first Button labelled Close; gives null for a leaf that is not
     * such a Button and for a group with none below it.
     */
    private fun findClose(view: View): Button? = when (view) {
        is Button -> view.takeIf { it.text == "Close" }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findClose(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun rewardAdLoadsThroughTheStandInAndRewardsOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Loads for module 4 and user u1; the result is posted to module 4's reward LiveData.
        AdLoader.showAd(BaseAdController(activity, 4, "u1"))
        idle()
        assertTrue(AdLoader.getRewardLiveData(4).value?.data is AdLoadEvent.AdLoadSuccess)

        // holder.info is the loaded ad; it must be non-null below or !! throws.
        val holder = AdLoader.getAdInfo(4)
        var rewards = 0
        holder.setListener(object : AdHolder.AdListenerAdapter() {
            override fun onAdReward() {
                rewards++
            }
        })
        AdDisplayManager.show(AdShowRequest(activity, holder.info!!))
        // The ad shows in a dialog, and tapping its Close button must fire onAdReward exactly
        // once.
        findClose(ShadowDialog.getLatestDialog().window!!.decorView)!!.performClick()

        assertEquals(1, rewards)
        // The ad was taken, and its show counts for module 4's caps.
        assertNull(AdLoader.getAdInfo(4).info)
        // The stored count for module 4 is 1 after this single show.
        assertEquals(1, PrefsHolder.instance.get<Int>("key_ad_show_frequency_module_4", 0))
    }

    @Test
    fun nativeHelperCallsCloseOnCloseAndShowsOnceForRepeatedWaits() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // An ad at hand: the close handler runs when the ad closes, not when it shows
        AdLoader.showAd(BaseAdController(activity, 7, "u1"))
        idle()
        val container = NativeAdContainer(activity)
        var closes = 0
        // The lambda counts closes: 0 right after showAd, and 1 only after Close is tapped in the
        // container.
        NativeAdHelper(7).showAd(activity, container) { closes++ }
        assertEquals(0, closes)
        findClose(container)!!.performClick()
        assertEquals(1, closes)

        // No ad at hand: two calls wait on one load, and two loads show one ad
        val helper = NativeAdHelper(7)
        var shows = 0
        // Both calls go to one helper while module 7 has no ad loaded, so both wait.
        repeat(2) { helper.showAdInternal(activity, NativeAdContainer(activity), activity, { shows++ }) }
        repeat(2) { AdLoader.showAd(BaseAdController(activity, 7, "u1")) }
        idle()
        // Two loads finish, yet the waiting calls show one ad between them.
        assertEquals(1, shows)
    }

    @Test
    fun failedLoadReportsItsCodeAndCode24ShowsTheClickLimitToast() {
        // The next load fails with code 24, which the failure event carries as errorCode.
        AdSdkApi.failNextLoad = 24
        AdLoader.showAd(BaseAdController(app, 4, "u1"))
        idle()
        val event = AdLoader.getRewardLiveData(4).value?.data as AdLoadEvent.AdLoadFail
        assertEquals(24, event.errorCode)

        // Given the code-24 failure, handleAdEvent shows the click-limit toast.
        AdLoader.handleAdEvent(event)
        assertEquals(app.getString(R.string.ad_click_limit_toast), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun filterDropsChildrenPastTheirDailyOrFrequencyCap() {
        // The keys carry the date as yyyy/MM/dd, so today and yesterday give different keys.
        val format = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        val today = format.format(Date())
        val yesterday = format.format(Date(System.currentTimeMillis() - 24 * 3600 * 1000L))
        // Module 11 has shown 3 times today, module 12 twice in all, and module 13 three times,
        // but only yesterday.
        PrefsHolder.instance
            .put("key_ad_day_show_count_${today}_11", 3)
            .put("key_ad_show_frequency_module_12", 2)
            .put("key_ad_day_show_count_${yesterday}_13", 3)
            .save()
        // A child is dropped once its count reaches its cap: 11 reaches its daily cap of 3 and 12
        // its frequency cap of 2, while 13 has no count today and none for frequency.
        val daily = BaseModuleDataItemBean(11, adSplitInner = 3)
        val frequent = BaseModuleDataItemBean(12, adFrequency = 2)
        // Yesterday's count no longer applies.
        val nextDay = BaseModuleDataItemBean(13, adFrequency = 2, adSplitInner = 3)
        // childModuleList runs parallel to childModuleDataItemList, so dropping a child also drops
        // the name at its index.
        val module = BaseModuleDataItemBean(10).apply {
            childModuleDataItemList = mutableListOf(daily, frequent, nextDay)
            childModuleList = mutableListOf("a", "b", "c")
        }

        // filterItems returns true here, with one child left out of three.
        assertTrue(AdModuleFilter().filterItems(module))
        assertEquals(listOf(nextDay), module.childModuleDataItemList)
        assertEquals(listOf<Any?>("c"), module.childModuleList)
    }

    @Test
    fun adBlockingRefusesRewardAdsAndReportsIt() {
        // Stores config 1136 with adBlocking 1 in the config_beans preferences before any ad
        // request.
        app.getSharedPreferences("config_beans", 0).edit().putString("1136", """{"adBlocking":1}""").commit()
        // A blocked request returns false, and the failure still reaches the reward LiveData with
        // code 24.
        assertFalse(AdLoader.showAd(BaseAdController(app, 4, "u1")))
        idle()
        assertEquals(24, (AdLoader.getRewardLiveData(4).value?.data as AdLoadEvent.AdLoadFail).errorCode)
        // The latest record is the blocking report: data1 ad_blocking, data5 1.
        val event = StatisticsManager.records.last()
        assertEquals(listOf("ad_blocking", "1"), listOf(event["data1"], event["data5"]))
        // The stored config stays cached in this process: unblock it for the other tests.
        (ConfigManager.getConfigBean(1136) as WifiAdConfigBean).parse(JSONObject("""{"adBlocking":0}"""))
    }

    @Test
    fun statsListenerMapsModuleSourceAndChannel() {
        // Arguments 15, 4, 1 and 0 must give data2 14, data6 3 and data7 2 in ad_show, followed by
        // a video_start for 14.
        AdLoader.AdStatsListener().onAdShown(15, 4, 1, 0)
        val (show, video) = StatisticsManager.records.takeLast(2)
        assertEquals(listOf("ad_show", "14", "3", "2"), listOf("data1", "data2", "data6", "data7").map { show[it] })
        assertEquals(listOf("video_start", "14"), listOf(video["data1"], video["data2"]))
    }
}
