package com.alnoren.quizgame.common.dialog

import android.app.Dialog

/**
 * The dialogs on screen, in the order they were shown. BaseDialog adds itself when it starts and
 * removes itself when it stops. Main thread only.
 */
object DialogStack {

    private val dialogs = arrayListOf<Dialog>()

    fun add(dialog: Dialog) {
        if (!dialogs.contains(dialog)) dialogs.add(dialog)
    }

    fun remove(dialog: Dialog) {
        dialogs.remove(dialog)
    }

    fun contains(dialogClass: Class<*>): Boolean = dialogs.any { dialogClass.isInstance(it) }
}
