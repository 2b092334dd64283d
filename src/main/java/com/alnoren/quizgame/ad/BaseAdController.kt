/*
 * Base AdAction whose init installs AdModuleFilter as filter and the shared AdModuleRegistry
 * object as module provider before any subclass init runs.
 */
package com.alnoren.quizgame.ad

import android.content.Context
import com.alnoren.quizgame.common.ad.AdAction

open class BaseAdController(
    context: Context,
    priority: Int,
    serverUserId: String,
    visible: Boolean = false
) : AdAction(context, priority, serverUserId, visible) {

    init {
        setAdFilter(AdModuleFilter())
        setModuleProvider(AdModuleRegistry)
    }
}
