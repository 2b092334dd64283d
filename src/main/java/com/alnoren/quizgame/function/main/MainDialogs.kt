package com.alnoren.quizgame.function.main

import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.pref.PrefsHolder
import com.alnoren.quizgame.dialog.CommonRedPackageDialog
import com.alnoren.quizgame.dialog.SignInDialog
import com.alnoren.quizgame.dialog.ThreeMealsDialog
import com.alnoren.quizgame.function.redpacket.RedPacketDialog
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean.SignInInfoData
import java.util.Calendar
import kotlin.reflect.KClass

/**
 * The main screen's dialogs, and whether the sign-in dialog is due at start.
 */
object MainDialogs {

    private const val KEY_SIGN_IN_SHOWN_DAY = "task_sign_in_shown_day"

    val instance: MainDialogs get() = this

    fun getDialogs(): Array<KClass<out BaseDialog<*>>> = arrayOf(
        SignInDialog::class,
        ThreeMealsDialog::class,
        CommonRedPackageDialog::class,
        RedPacketDialog.Packet::class
    )

    /**
     * True once a day while today is not signed; a true answer counts as shown.
     */
    fun canShow(signInInfo: SignInInfoData): Boolean {
        if (signInInfo.hadSigned == 1) return false
        val c = Calendar.getInstance()
        val today = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR)
        val prefs = PrefsHolder.instance
        if (prefs.get(KEY_SIGN_IN_SHOWN_DAY, -1) == today) return false
        prefs.put(KEY_SIGN_IN_SHOWN_DAY, today).save()
        return true
    }
}
