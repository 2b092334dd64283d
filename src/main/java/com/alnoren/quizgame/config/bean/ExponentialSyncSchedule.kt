package com.alnoren.quizgame.config.bean

/** A sync schedule: its callback runs every interval on ScheduleTaskManager's scheduler. */
class ExponentialSyncSchedule(intervalMs: Long, callback: AdConfigBean.SyncScheduleCallback) : AdConfigBean(intervalMs, callback)
