package com.alnoren.quizgame

/**
 * Ids reached as R2 (TaskPageView); the same values as R's.
 */
object R2 {
    object Id {
        val daily_task_recycler_view: Int get() = R.id.daily_task_recycler_view
    }
}
