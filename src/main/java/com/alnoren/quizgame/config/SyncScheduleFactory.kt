package com.alnoren.quizgame.config

import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.config.bean.AdConfigBean
import com.alnoren.quizgame.config.bean.BackoffSyncSchedule
import com.alnoren.quizgame.config.bean.ConfigBean
import com.alnoren.quizgame.config.bean.ExponentialSyncSchedule
import com.alnoren.quizgame.config.bean.FixedRateSyncSchedule
import com.alnoren.quizgame.config.bean.RepeatingSyncSchedule
import com.alnoren.quizgame.config.bean.WifiAdConfigBean

/**
 * 同步调度策略工厂。
 */
object SyncScheduleFactory {

    /** 同步间隔：8 小时 */
    private const val SYNC_INTERVAL_MS = 28800000L

    /** 根据 type 创建同步调度策略，未知 type 返回 null */
    fun createSchedule(type: Int): AdConfigBean? {
        // Every strategy shares one interval: 8 × 3,600,000 ms = 28,800,000 ms.
        // The callback keeps this type, so each run reloads only the config it was built for. It
        // is built before the type check, so an unknown type creates one that is then dropped.
        val callback = ScheduledSyncCallback(type)
        return when (type) {
            875 -> ConfigBean(SYNC_INTERVAL_MS, callback)
            931 -> WifiAdConfigBean(SYNC_INTERVAL_MS, callback)
            945 -> FixedRateSyncSchedule(SYNC_INTERVAL_MS, callback)
            976 -> ExponentialSyncSchedule(SYNC_INTERVAL_MS, callback)
            1136 -> BackoffSyncSchedule(SYNC_INTERVAL_MS, callback)
            1137 -> RepeatingSyncSchedule(SYNC_INTERVAL_MS, callback)
            else -> null
        }
    }

    /**
     * 统一的定时同步 callback，按 type 交给 ConfigManager 重新加载配置。
     */
    private class ScheduledSyncCallback(private val type: Int) : AdConfigBean.SyncScheduleCallback {
        override fun execute() {
            // The context is fetched when the callback fires, not when the schedule is created.
            ConfigManager.instance.loadConfig(ActivityTracker.getContext(), type)
        }
    }
}
