package com.alnoren.quizgame.config.bean

/** A sync schedule: its callback runs every interval on ScheduleTaskManager's scheduler. */
class FixedRateSyncSchedule(intervalMs: Long, callback: AdConfigBean.SyncScheduleCallback) : AdConfigBean(intervalMs, callback)
