/*
 * Implements AdFilter: shouldShow admits every category, filterItems prunes child modules whose
 * show counters in PrefsHolder have reached their limits, and isRewardAllowed gates reward ads on
 * config 1136. The counters are only read here, never written. filterItems keeps the two parallel
 * child lists aligned by removing from both the entries found at the same index.
 */
package com.alnoren.quizgame.ad

import com.cs.bd.ad.http.bean.BaseModuleDataItemBean
import com.alnoren.quizgame.analytics.AdAnalytics
import com.alnoren.quizgame.common.ad.AdFilter
import com.alnoren.quizgame.common.utils.Logger
import com.alnoren.quizgame.common.pref.PrefsHolder
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class AdModuleFilter : AdFilter {

    override fun shouldShow(category: Int): Boolean {
        return true
    }

    override fun filterItems(dataItemBean: BaseModuleDataItemBean): Boolean {
        val moduleDataItemList = dataItemBean.childModuleDataItemList
        val childModuleList = dataItemBean.childModuleList
        // Removal is gathered into lists and done after the loop so the list being iterated is not
        // changed mid-loop.
        if (moduleDataItemList != null && moduleDataItemList.isNotEmpty()) {
            val removeList: MutableList<BaseModuleDataItemBean> = ArrayList()
            val removeModuleList: MutableList<Any?> = ArrayList()
            for (moduleDataItemBean in moduleDataItemList) {
                // The daily limit is checked first; the else-if keeps a module that fails both
                // checks from being added twice.
                if (isDailyCountExceeded(moduleDataItemBean)) {
                    Logger.d(
                        "AdController",
                        "removeModuleDataItemBean = " + moduleDataItemBean.moduleId
                    )
                    removeList.add(moduleDataItemBean)
                    // The paired module is taken at the same index, which needs childModuleList to
                    // line up with moduleDataItemList.
                    removeModuleList.add(
                        childModuleList[moduleDataItemList.indexOf(
                            moduleDataItemBean
                        )]
                    )
                } else if (isFrequencyExceeded(moduleDataItemBean)) {
                    Logger.d(
                        "AdController",
                        "removeModuleDataItemBean = " + moduleDataItemBean.moduleId
                    )
                    removeList.add(moduleDataItemBean)
                    removeModuleList.add(
                        childModuleList[moduleDataItemList.indexOf(
                            moduleDataItemBean
                        )]
                    )
                }
            }
            moduleDataItemList.removeAll(removeList)
            childModuleList.removeAll(removeModuleList)
        }
        // Returns true whether or not anything was removed.
        return true
    }

    override fun isRewardAllowed(moduleId: Int): Boolean {
        val wifiAdConfigBean = ConfigManager.instance.getConfigBean(1136) as WifiAdConfigBean
        // When adBlocking is 1 every module is refused; otherwise only ids that AdModuleRegistry
        // recorded as reward modules pass. E.g. a recorded reward id with adBlocking 0 returns
        // true, an unrecorded one returns false and reports false.
        val adBlocking = wifiAdConfigBean.adBlocking
        // Category 1 holds the module ids of reward ads
        val isRewardModule = AdModuleRegistry.getRewardIds(1)?.contains(moduleId) ?: false
        if (adBlocking == 1) {
            AdAnalytics.reportAdBlocking(isRewardModule)
            return false
        }
        if (isRewardModule) {
            return true
        }
        AdAnalytics.reportAdBlocking(false)
        return false
    }

    private fun isFrequencyExceeded(bean: BaseModuleDataItemBean): Boolean {
        val adFrequency = bean.adFrequency
        // A frequency of zero or less means no limit, so no lookup is made.
        if (adFrequency <= 0) {
            return false
        }
        val key = "key_ad_show_frequency_module_" + bean.moduleId
        val value = PrefsHolder.instance.get(key, 0)
        Logger.d(
            "AdController",
            "moduleId = $key adFrequency = $adFrequency value = $value"
        )
        // E.g. adFrequency 3 with a stored count of 3 returns true, so the module is dropped once
        // the count reaches the limit.
        return value >= adFrequency
    }

    private fun isDailyCountExceeded(bean: BaseModuleDataItemBean): Boolean {
        val prefs = PrefsHolder.instance
        val adSplitInner = bean.adSplitInner
        if (adSplitInner <= 0) {
            return false
        }
        // The day in the key gives each calendar day its own counter, so the count starts from
        // zero again on a new day.
        val key = "key_ad_day_show_count_" + SimpleDateFormat(
            "yyyy/MM/dd",
            Locale.getDefault()
        ).format(Date(System.currentTimeMillis())) + "_" + bean.moduleId
        val value = prefs.get(key, 0)
        Logger.d(
            "AdController",
            "moduleId = $key adSplitInner = $adSplitInner value = $value"
        )
        return value >= adSplitInner
    }
}
