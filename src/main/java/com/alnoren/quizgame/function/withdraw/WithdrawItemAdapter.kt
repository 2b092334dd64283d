/*
 * Holds the selected index and the pay type, and rebinds every row when either of them, or the
 * list, changes. A click on a selectable row moves the selection and passes the listener the whole
 * list and the new index. Rows that can't be chosen are dimmed and ignore clicks.
 */
package com.alnoren.quizgame.function.withdraw

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.R
import java.math.BigDecimal

/**
 * The withdraw options (shown in two columns by the page), one of them selected. With WeChat
 * (pay type 1) the options under 0.3 yuan can't be chosen.
 */
class WithdrawItemAdapter : RecyclerView.Adapter<WithdrawItemAdapter.Holder>() {

    interface OnWithdrawItemSelectedListener {
        fun onItemSelected(items: List<WithdrawItem>, position: Int)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val amount: TextView = view.findViewById(R.id.withdraw_item_amount)
        val coins: TextView = view.findViewById(R.id.withdraw_item_coins)
    }

    private var items: ArrayList<WithdrawItem> = ArrayList()
    private var listener: OnWithdrawItemSelectedListener? = null
    /**
     * This is an index into items and is not checked against the list size, so an index past the
     * end leaves no row selected.
     */
    private var current = 0
    /**
     * The value is -1 until setPayType is called, and only the value 1 restricts the items.
     */
    private var payType = -1

    /** Keeps [items] itself: the page changes that list and then notifies. */
    fun setItems(items: ArrayList<WithdrawItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setOnItemSelectedListener(l: OnWithdrawItemSelectedListener) {
        listener = l
    }

    fun setCurrentItem(index: Int) {
        current = index
        notifyDataSetChanged()
    }

    fun setPayType(payType: Int) {
        this.payType = payType
        notifyDataSetChanged()
    }

    /**
     * With pay type 1, an item of 0.2 yuan is disabled while 0.3 and above stay selectable. Any
     * other pay type allows every item.
     */
    private fun isSelectable(item: WithdrawItem) = !(payType == 1 && item.amount < 0.3)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.withdraw_item, parent, false))
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        // Trailing zeros are dropped without exponent notation, so 1.0 shows as 1 and 10.0 as 10.
        holder.amount.text = context.getString(R.string.withdraw_item_amount,
                BigDecimal.valueOf(item.amount).stripTrailingZeros().toPlainString())
        holder.coins.text = context.getString(R.string.withdraw_item_coins, item.coins)
        val selectable = isSelectable(item)
        holder.itemView.isSelected = position == current
        holder.itemView.isEnabled = selectable
        holder.itemView.alpha = if (selectable) 1f else 0.4f
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            // The position and pay type are both read at click time, not taken from when this row
            // was bound.
            if (pos == RecyclerView.NO_POSITION || !isSelectable(items[pos])) return@setOnClickListener
            current = pos
            notifyDataSetChanged()
            listener?.onItemSelected(items, pos)
        }
    }
}
