/*
 * Sends the system-unlock and background-revival events with useUserInfoCache set to true and no
 * user id.
 */
package com.alnoren.quizgame.analytics

import com.alnoren.quizgame.common.statistic.EventLogger

object UnlockReporter {

    /**
     * 系统解锁
     */
    fun reportUnlock(isFirst: Boolean) {
        // true sends "1" in data5 and false sends "2".
        EventLogger.uploadEvent(data1 = "unlock", data5 = if (isFirst) "1" else "2",
            useUserInfoCache = true)
    }

    /**
     * 后台拉活
     */
    fun reportProcessRun() {
        EventLogger.uploadEvent(data1 = "process_run",
            useUserInfoCache = true)
    }
}
