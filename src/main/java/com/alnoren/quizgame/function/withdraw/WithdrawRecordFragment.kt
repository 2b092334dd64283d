/*
 * Lists the user's cash-out orders. Once the view exists, it sets up a list backed by the
 * fragment's own orders array and requests the orders a single time. On success the array is
 * replaced with the response's orders; on error the array is left as it is. Either way, show
 * refreshes the list and shows the empty hint when no orders are held. The inner adapter reads the
 * array directly, and the array is changed only right before show notifies.
 */
package com.alnoren.quizgame.function.withdraw

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.R
import com.alnoren.quizgame.common.http.ResponseCallback
import com.alnoren.quizgame.net.NetRequestManager
import com.alnoren.quizgame.net.bean.CashOutOrderRequestBean
import com.alnoren.quizgame.net.bean.CashOutOrderResponseBean
import com.alnoren.quizgame.net.bean.RequestWithdrawResponseBean
import com.android.volley.VolleyError
import java.math.BigDecimal

/** The withdraw record page: the user's cash-out orders (getCashOutOrder). */
class WithdrawRecordFragment : BaseAppFragment() {

    /**
     * This array is shared by the request callback and the adapter. It belongs to the fragment,
     * not the view, and each success clears it first, so repeated loads add no duplicates.
     */
    private val orders = ArrayList<RequestWithdrawResponseBean.WithdrawOrder>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.withdraw_record_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.withdraw_record_back).setOnClickListener { navigateBack() }
        val list = view.findViewById<RecyclerView>(R.id.withdraw_record_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = Adapter()
        NetRequestManager.instance.getCashOutOrder(CashOutOrderRequestBean(),
                object : ResponseCallback<CashOutOrderResponseBean> {
                    override fun onSuccess(response: CashOutOrderResponseBean) {
                        orders.clear()
                        orders.addAll(response.data?.orders.orEmpty())
                        show()
                    }

                    override fun onError(error: VolleyError) {
                        show()
                    }
                })
    }

    private fun show() {
        // The response can arrive after the view is gone, and then nothing is updated.
        val root = view ?: return
        root.findViewById<RecyclerView>(R.id.withdraw_record_list).adapter?.notifyDataSetChanged()
        root.findViewById<View>(R.id.withdraw_record_empty).visibility = if (orders.isEmpty()) View.VISIBLE else View.GONE
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val amount: TextView = view.findViewById(R.id.withdraw_record_amount)
        val detail: TextView = view.findViewById(R.id.withdraw_record_detail)
    }

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                Holder(LayoutInflater.from(parent.context).inflate(R.layout.withdraw_record_item, parent, false))

        override fun getItemCount() = orders.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val order = orders[position]
            val context = holder.itemView.context
            holder.amount.text = context.getString(R.string.withdraw_item_amount,
                    BigDecimal.valueOf(order.amount).stripTrailingZeros().toPlainString())
            // The detail joins the coins, the order time formatted to the minute, and the pay
            // method. Pay type 0 picks the Alipay label and any other value the WeChat one.
            holder.detail.text = context.getString(R.string.withdraw_record_detail,
                    order.coins, DateFormat.format("yyyy-MM-dd HH:mm", order.time).toString(),
                    context.getString(if (order.payType == 0) R.string.withdraw_record_alipay else R.string.withdraw_record_wechat))
        }
    }
}
