/*
 * Each check compares the installed version code with the one stored in preferences. When they
 * differ, it logs both and stores the current one. With nothing stored, the default 0 is compared,
 * so the first start also counts.
 */
package com.alnoren.quizgame.function.update

import com.alnoren.quizgame.common.ActivityTracker
import com.alnoren.quizgame.common.pref.PrefsHolder
import com.alnoren.quizgame.common.utils.AppUtils
import com.alnoren.quizgame.common.utils.Logger

/**
 * Notices when the installed app was updated since its last start.
 */
object UpdateManager {

    /**
     * This lets callers write UpdateManager.instance, as with a class singleton.
     */
    val instance: UpdateManager get() = this

    private const val KEY_VERSION = "key_last_version_code"

    fun check() {
        val context = ActivityTracker.getContext()
        val current = AppUtils.getVersionCode(context, context.packageName)
        val last = PrefsHolder.instance.get(KEY_VERSION, 0L)
        if (last != current) {
            Logger.i("UpdateManager", "version $last -> $current")
            PrefsHolder.instance.put(KEY_VERSION, current).save()
        }
    }
}
