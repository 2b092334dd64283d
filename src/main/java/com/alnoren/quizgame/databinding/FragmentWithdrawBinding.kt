/*
 * Resolves the withdraw page's views once when bound, wrapping the loading include in its own
 * binding. It forwards six clicks to a WithdrawFragment.WithdrawClickHandler: back, close, the two
 * payment-type cards, the record link and submit.
 */
package com.alnoren.quizgame.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.R
import com.alnoren.quizgame.function.withdraw.WithdrawFragment

/**
 * Binding of fragment_withdraw; setting clickHandler wires the page's clicks.
 */
class FragmentWithdrawBinding private constructor(root: View) : ViewDataBinding(root) {

    /**
     * The payment-type cards are exposed as fields as well as wired below, unlike the other
     * clickable views, which stay private.
     */
    val cvAliPayType: View = root.findViewById(R.id.cv_ali_pay_type)
    val cvWechatType: View = root.findViewById(R.id.cv_wechat_type)
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    val loadingViewRoot: LayoutLoadingViewBinding =
        LayoutLoadingViewBinding.bind(root.findViewById(R.id.loading_view_root))
    val tvGold: TextView = root.findViewById(R.id.tv_gold)
    val tvGoldConvert: TextView = root.findViewById(R.id.tv_gold_convert)
    private val ivBack: View = root.findViewById(R.id.iv_back)
    private val ivClose: View = root.findViewById(R.id.iv_close)
    private val tvWithdrawRecord: View = root.findViewById(R.id.tv_withdraw_record)
    private val tvSubmit: View = root.findViewById(R.id.tv_submit)

    /**
     * Assigning, even the same handler or null, replaces all six listeners; each listener calls
     * the handler that was current when it was set.
     */
    var clickHandler: WithdrawFragment.WithdrawClickHandler? = null
        set(value) {
            field = value
            ivBack.setOnClickListener { value?.onBackClick() }
            ivClose.setOnClickListener { value?.onCloseClick() }
            cvAliPayType.setOnClickListener { value?.onAliPaySelected() }
            cvWechatType.setOnClickListener { value?.onWechatSelected() }
            tvWithdrawRecord.setOnClickListener { value?.onWithdrawRecordClick() }
            tvSubmit.setOnClickListener { value?.onSubmitClick() }
        }

    companion object {
        @JvmStatic
        fun bind(view: View): FragmentWithdrawBinding = FragmentWithdrawBinding(view)
    }
}
