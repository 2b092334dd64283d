package com.alnoren.quizgame.config.bean

import org.json.JSONObject

/**
 * Base of the config beans (loaded by id through ConfigManager) and of the sync schedules
 * (SyncScheduleFactory), which run their callback every [intervalMs] on ScheduleTaskManager.
 */
abstract class AdConfigBean(val intervalMs: Long = 0L, private val callback: SyncScheduleCallback? = null) {

    interface SyncScheduleCallback {
        fun execute()
    }

    /** When this config was fetched from the server; 0 means never. */
    var loadedAt: Long = 0L

    /** True when no usable copy exists: never fetched, or fetched more than 8 h ago. */
    fun needsUpdate(): Boolean = loadedAt == 0L || System.currentTimeMillis() - loadedAt >= UPDATE_INTERVAL_MS

    /** Reads the config's fields from the "data" object the server sent. */
    open fun parse(data: JSONObject) {}

    /** One run of the schedule. */
    fun runSync() {
        callback?.execute()
    }

    companion object {
        const val UPDATE_INTERVAL_MS = 8 * 60 * 60 * 1000L
    }
}
