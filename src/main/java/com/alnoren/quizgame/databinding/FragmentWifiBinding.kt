/*
 * Resolves the Wi-Fi screen's views once when bound, wrapping two included layouts in their own
 * bindings. It routes the screen's nine clickable entries to a WifiFragment.WifiActions. Only bind
 * creates it, over an already inflated fragment_wifi view. Those entries get their click listeners
 * from this binding only once actions is first assigned.
 */
package com.alnoren.quizgame.databinding

import android.view.View
import androidx.constraintlayout.widget.Guideline
import androidx.databinding.ViewDataBinding
import com.alnoren.quizgame.R
import com.alnoren.quizgame.function.wifi.main.WifiFragment
import com.alnoren.quizgame.view.TotalCoinView

/**
 * Binding of fragment_wifi; setting actions wires the clicks of the screen's entries.
 */
class FragmentWifiBinding private constructor(root: View) : ViewDataBinding(root) {

    /**
     * The include's root is found by its id here and handed to the nested binding, which looks up
     * task_page_view inside it.
     */
    val vDailyTaskContainer: LayoutTaskPageContainerBinding =
        LayoutTaskPageContainerBinding.bind(root.findViewById(R.id.v_daily_task_container))
    val loadingViewRoot: LayoutLoadingViewBinding =
        LayoutLoadingViewBinding.bind(root.findViewById(R.id.loading_view_root))
    val totalCoinView: TotalCoinView = root.findViewById(R.id.total_coin_view)
    val vWifiStateBg: View = root.findViewById(R.id.v_wifi_state_bg)
    val guidelineStatusBar: Guideline = root.findViewById(R.id.guideline_status_bar)
    val guidelineListTop: Guideline = root.findViewById(R.id.guideline_list_top)
    private val tvBtnFeedback: View = root.findViewById(R.id.tv_btn_feedback)
    private val tvBtnRule: View = root.findViewById(R.id.tv_btn_rule)
    private val tvBtnSpeedUp: View = root.findViewById(R.id.tv_btn_speed_up)
    private val tvBtnSpeedTest: View = root.findViewById(R.id.tv_btn_speed_test)
    private val tvBtnSecurity: View = root.findViewById(R.id.tv_btn_security)
    private val tvBtnDetail: View = root.findViewById(R.id.tv_btn_detail)
    private val ivSignIn: View = root.findViewById(R.id.iv_sign_in)
    private val ivNewUserFe: View = root.findViewById(R.id.iv_new_user_fe)

    /**
     * Every assignment, null included, reinstalls all nine listeners. Each listener captures the
     * value assigned, so after assigning null the views still take clicks but call nothing.
     */
    var actions: WifiFragment.WifiActions? = null
        set(value) {
            field = value
            totalCoinView.setOnClickListener { value?.goToWithdraw() }
            tvBtnFeedback.setOnClickListener { value?.goToFeedback() }
            tvBtnRule.setOnClickListener { value?.showRule() }
            tvBtnSpeedUp.setOnClickListener { value?.openSpeedUp() }
            tvBtnSpeedTest.setOnClickListener { value?.openSpeedTest() }
            tvBtnSecurity.setOnClickListener { value?.openSecurity() }
            tvBtnDetail.setOnClickListener { value?.openCurrentDetail() }
            ivSignIn.setOnClickListener { value?.openTaskAction() }
            ivNewUserFe.setOnClickListener { value?.showRedPacket() }
        }

    companion object {
        @JvmStatic
        fun bind(view: View): FragmentWifiBinding = FragmentWifiBinding(view)
    }
}
