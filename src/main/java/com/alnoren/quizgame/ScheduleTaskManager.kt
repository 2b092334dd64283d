package com.alnoren.quizgame

import android.os.Handler
import android.os.Looper
import com.alnoren.quizgame.config.SyncScheduleFactory
import com.alnoren.quizgame.config.bean.AdConfigBean

/**
 * The app's scheduler: runs the sync schedules on the main Looper once started.
 */
object ScheduleTaskManager {

    val instance: ScheduleTaskManager get() = this

    /** Task type asked for by the splash: one sync schedule per config id. */
    private const val TYPE_CONFIG_SYNC = 3

    private val CONFIG_IDS = intArrayOf(875, 931, 945, 976, 1136, 1137)

    private val scheduler = Scheduler()

    private val scheduledTypes = HashSet<Int>()

    fun getScheduler(): Scheduler = scheduler

    /** Schedules the tasks of [type] once per process. */
    fun schedule(type: Int) {
        if (type != TYPE_CONFIG_SYNC || !scheduledTypes.add(type)) return
        CONFIG_IDS.forEach { id -> SyncScheduleFactory.createSchedule(id)?.let { scheduler.add(it) } }
    }

    class Scheduler {
        private val handler = Handler(Looper.getMainLooper())
        private val waiting = ArrayList<AdConfigBean>()
        private var started = false

        fun start() {
            if (started) return
            started = true
            waiting.forEach { post(it, 0L) }
            waiting.clear()
        }

        /** Runs the schedule now (or when started), then every interval. */
        fun add(schedule: AdConfigBean) {
            if (started) post(schedule, 0L) else waiting.add(schedule)
        }

        private fun post(schedule: AdConfigBean, delayMs: Long) {
            handler.postDelayed({
                schedule.runSync()
                post(schedule, schedule.intervalMs)
            }, delayMs)
        }
    }
}
