/*
 * Resolves the sign reward dialog's views once when bound and wraps the seven-day include in a
 * LayoutSignDaysBinding. It forwards three clicks to a
 * NewUserSignRewardDialog.RewardDialogActions: the close image, the extra reward button and the
 * skip text.
 */
package com.alnoren.quizgame.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.ad.NativeAdContainer
import com.alnoren.quizgame.function.newuser.sign.NewUserSignRewardDialog

/**
 * Binding of new_user_sign_reward_dialog; setting actions wires the close, extra reward and skip
 * clicks.
 */
class NewUserSignRewardDialogBinding private constructor(root: View) : ViewDataBinding(root) {

    val textViewSignRewardTitle: TextView = root.findViewById(R.id.text_view_sign_reward_title)
    val layoutSignDays: LayoutSignDaysBinding =
        LayoutSignDaysBinding.bind(root.findViewById(R.id.layout_sign_days))
    val buttonSignRewardExtraReward: View = root.findViewById(R.id.button_sign_reward_extra_reward)
    val containerSignRewardAd: NativeAdContainer = root.findViewById(R.id.container_sign_reward_ad)
    /**
     * The close image is public, unlike the skip text, yet its click goes through actions like the
     * others.
     */
    val imageViewActivityClose: View = root.findViewById(R.id.image_view_activity_close)
    private val tvSkip: View = root.findViewById(R.id.text_view_sign_reward_skip)

    /**
     * Reassigning reinstalls all three listeners; each calls the value given at that assignment,
     * so null makes the clicks do nothing.
     */
    var actions: NewUserSignRewardDialog.RewardDialogActions? = null
        set(value) {
            field = value
            imageViewActivityClose.setOnClickListener { value?.onCloseClick() }
            buttonSignRewardExtraReward.setOnClickListener { value?.onExtraRewardClick() }
            tvSkip.setOnClickListener { value?.onSkipClick() }
        }

    companion object {
        @JvmStatic
        fun bind(view: View): NewUserSignRewardDialogBinding = NewUserSignRewardDialogBinding(view)
    }
}
