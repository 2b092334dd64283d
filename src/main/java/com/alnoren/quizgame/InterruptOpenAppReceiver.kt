/*
 * Marks a splash ad as due when the system closes its dialogs because the home or recent-apps key
 * was pressed. Each activity registers and unregisters this one shared receiver itself.
 */
package com.alnoren.quizgame

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.alnoren.quizgame.dialog.SplashDialog

/**
 * Hears the home and recent-apps keys: the user left the app, so the return shows a splash ad.
 */
object InterruptOpenAppReceiver : BroadcastReceiver() {

    private val registered = mutableSetOf<Activity>()

    @Suppress("DEPRECATION")
    fun register(activity: Activity) {
        // A repeat call for the same activity registers nothing, and unregister likewise skips
        // activities it never registered.
        if (!registered.add(activity)) return
        activity.registerReceiver(this, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    fun unregister(activity: Activity) {
        if (registered.remove(activity)) {
            activity.unregisterReceiver(this)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.getStringExtra("reason")) {
            "homekey", "recentapps" -> SplashDialog.setShowSplash(true)
        }
    }
}
