package com.alnoren.quizgame.config.bean

import org.json.JSONObject

/** Config 931: per-store settings. */
class ChannelConfigBean : AdConfigBean() {

    class StoreConfig(private val adDisabled: Boolean) {
        fun isAdDisabled(): Boolean = adDisabled
    }

    private val stores = HashMap<String, StoreConfig>()

    /** A store the config does not name keeps its ads. */
    fun getStoreConfig(store: String): StoreConfig = stores[store] ?: StoreConfig(false)

    override fun parse(data: JSONObject) {
        val json = data.optJSONObject("stores") ?: return
        json.keys().forEach { stores[it] = StoreConfig(json.getJSONObject(it).optBoolean("adDisabled")) }
    }
}
