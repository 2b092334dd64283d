package com.alnoren.quizgame.config.bean

import org.json.JSONObject

/** Config 1137: the ad module id per ad kind ("open_ad", "reward_ad", "inforflow_ad", "fullvideo_ad"). */
class AdCampaignConfigBean : AdConfigBean() {

    private val modules = HashMap<String, Int>()

    fun getModuleId(key: String, fallback: () -> Int): Int = modules[key] ?: fallback()

    override fun parse(data: JSONObject) {
        val json = data.optJSONObject("modules") ?: return
        json.keys().forEach { modules[it] = json.getInt(it) }
    }
}
