/*
 * Ad controller that binds only to an Activity, holding it through a WeakReference and rejecting
 * any other Context with IllegalArgumentException.
 */
package com.alnoren.quizgame.ad

import android.app.Activity
import android.content.Context
import java.lang.ref.WeakReference

class ActivityAdController(
    activity: Activity,
    priority: Int,
    serverUserId: String,
    visible: Boolean = false
) : BaseAdController(activity, priority, serverUserId, visible) {

    /**
     * Any Context that is not an Activity, such as the application context, throws instead of
     * being stored.
     */
    override fun bindContext(context: Context) {
        if (context is Activity) {
            setContextRef(WeakReference(context))
        } else {
            throw IllegalArgumentException("context must be Activity")
        }
    }
}
