// Stand-in for androidx.databinding.DataBindingUtil (androidx.databinding:databinding-runtime is not
// served): inflates a layout and hands it to the hand-written binding of that layout.
package androidx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alnoren.quizgame.R
import com.alnoren.quizgame.databinding.NewUserSignResultDialogBinding
import com.alnoren.quizgame.databinding.NewUserSignRewardDialogBinding
import com.alnoren.quizgame.databinding.TaskPageBinding

object DataBindingUtil {

    @JvmStatic
    fun <T : ViewDataBinding> inflate(
        inflater: LayoutInflater,
        layoutId: Int,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): T {
        val root = inflater.inflate(layoutId, parent, false)
        if (attachToParent) {
            parent?.addView(root)
        }
        @Suppress("UNCHECKED_CAST")
        return bind(root, layoutId) as T
    }

    /**
     * Any layout other than these three throws here. The library instead gives null for a layout
     * that has no generated binding.
     */
    private fun bind(root: View, layoutId: Int): ViewDataBinding = when (layoutId) {
        R.layout.task_page -> TaskPageBinding.bind(root)
        R.layout.new_user_sign_result_dialog -> NewUserSignResultDialogBinding.bind(root)
        R.layout.new_user_sign_reward_dialog -> NewUserSignRewardDialogBinding.bind(root)
        else -> throw IllegalArgumentException("no binding for layout $layoutId")
    }
}
