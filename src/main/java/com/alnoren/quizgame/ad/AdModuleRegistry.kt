/*
 * Maps ad control types to module ids and remembers which ids were handed out per category.
 * resolveAdModule turns the control type into a category, asks config 1137 for the module id under
 * that category's key, and falls back to an integer resource read once and cached per key. Each id
 * returned for a known category is added to that category's set, which AdModuleFilter reads
 * through getRewardIds, so its reward check only knows ids resolved before it.
 */
package com.alnoren.quizgame.ad

import android.content.Context
import android.util.ArrayMap
import com.alnoren.quizgame.common.ad.AdModuleProvider
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.AdCampaignConfigBean
import com.xtwxgr.accomwifiwizard.R
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * 广告位管理中心
 */
internal object AdModuleRegistry : AdModuleProvider {
    /**
     * Keyed by config keys such as reward_ad; filled the first time the resource fallback runs for
     * that key.
     */
    private val moduleIdCache: ConcurrentHashMap<String, Int> by lazy { ConcurrentHashMap() }

    // Module ids per ad category: 0 splash, 1 reward, 2 info flow, 3 full video
    private val categoryGroups: MutableMap<Int, CopyOnWriteArraySet<Int>> by lazy {
        // All four sets exist from creation, so the !! lookup in resolveAdModule holds for
        // categories 0 to 3.
        ArrayMap<Int, CopyOnWriteArraySet<Int>>().apply {
            put(0, CopyOnWriteArraySet())
            put(1, CopyOnWriteArraySet())
            put(2, CopyOnWriteArraySet())
            put(3, CopyOnWriteArraySet())
        }
    }

    /**
     * 返回展示该广告的moduleId
     */
    override fun resolveAdModule(context: Context, adControlType: Int): Int {
        val config = ConfigManager.instance.getConfigBean(1137) as AdCampaignConfigBean
        val category = toCategory(adControlType)
        val moduleId: Int = when (category) {
            0 -> {
                // The lambda supplies the resource-based fallback id; getModuleId decides whether
                // it is used.
                config.getModuleId("open_ad") {
                    resolveModuleId(context, "open_ad")
                }
            }
            1 -> {
                config.getModuleId("reward_ad") {
                    resolveModuleId(context, "reward_ad")
                }
            }
            2 -> {
                config.getModuleId("inforflow_ad") {
                    resolveModuleId(context, "inforflow_ad")
                }
            }
            3 -> {
                config.getModuleId("fullvideo_ad") {
                    resolveModuleId(context, "fullvideo_ad")
                }
            }
            else -> {
                -1
            }
        }
        // Unknown control types return -1 without recording; the sets ignore duplicates, so one id
        // resolved many times is stored once.
        if (category != -1) {
            categoryGroups[category]!!.add(moduleId)
        }
        return moduleId
    }

    private fun resolveModuleId(context: Context, key: String): Int {
        var moduleId: Int? = moduleIdCache[key]
        // An unknown key caches -1, so the when is not evaluated again for it.
        if (moduleId == null) {
            moduleId = when (key) {
                "open_ad" -> {
                    context.resources.getInteger(R.integer.diff_splash_ad_module_id)
                }
                "inforflow_ad" -> {
                    context.resources.getInteger(R.integer.diff_info_flow_ad_module_id)
                }
                "fullvideo_ad" -> {
                    context.resources.getInteger(R.integer.diff_full_video_ad_module_id)
                }
                "reward_ad" -> {
                    context.resources.getInteger(R.integer.diff_reward_ad_module_id)
                }
                else -> -1
            }
            moduleIdCache[key] = moduleId
        }
        return moduleId
    }

    fun getRewardIds(category: Int): CopyOnWriteArraySet<Int>? {
        // Returns the live set, so callers see ids added later; numbers outside 0 to 3 give null.
        return categoryGroups[category]
    }

    // Maps an ad control type to its ad category
    private fun toCategory(adControlType: Int): Int {
        // E.g. control type 9 is a reward slot (1), 16 an info-flow slot (2), 15 a full-video slot
        // (3), and 21 gives -1.
        return when (adControlType) {
            1, 2 -> {
                0
            }
            3, 4, 6, 8, 9, 10, 11, 12, 20 -> {
                1
            }
            5, 7, 14, 16, 18, 19 -> {
                2
            }
            13, 15, 17 -> {
                3
            }
            else -> {
                -1
            }
        }
    }
}
