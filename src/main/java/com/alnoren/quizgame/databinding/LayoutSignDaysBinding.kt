/*
 * Wraps the root of the sign-days include and finds its seven SignDayView children once when
 * bound; NewUserSignRewardDialogBinding creates it from its layout_sign_days view.
 */
package com.alnoren.quizgame.databinding

import android.view.View
import androidx.databinding.ViewDataBinding
import com.alnoren.quizgame.R
import com.alnoren.quizgame.function.newuser.sign.wdiget.SignDayView

/**
 * Binding of the layout_sign_days include.
 */
class LayoutSignDaysBinding private constructor(root: View) : ViewDataBinding(root) {

    /**
     * The fields hold days 1 to 7 in order, matching the ids sign_day_1 to sign_day_7.
     */
    val signDay1: SignDayView = root.findViewById(R.id.sign_day_1)
    val signDay2: SignDayView = root.findViewById(R.id.sign_day_2)
    val signDay3: SignDayView = root.findViewById(R.id.sign_day_3)
    val signDay4: SignDayView = root.findViewById(R.id.sign_day_4)
    val signDay5: SignDayView = root.findViewById(R.id.sign_day_5)
    val signDay6: SignDayView = root.findViewById(R.id.sign_day_6)
    val signDay7: SignDayView = root.findViewById(R.id.sign_day_7)

    companion object {
        @JvmStatic
        fun bind(view: View): LayoutSignDaysBinding = LayoutSignDaysBinding(view)
    }
}
