package com.alnoren.quizgame.common

import com.alnoren.quizgame.common.dialog.BaseDialog
import kotlin.reflect.KClass

/**
 * What the app tells the common layer about its user, permissions and dialogs.
 */
interface AppCallback {
    fun getUserId(): String?

    fun getUserName(): String?

    fun hasPermission(): Boolean

    fun onDialogShow(dialog: BaseDialog<*>)

    fun getMainDialogs(): Array<KClass<out BaseDialog<*>>>

    fun needsPolicyAlert(): Boolean
}
