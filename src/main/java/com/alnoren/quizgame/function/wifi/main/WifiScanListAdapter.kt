/*
 * Binds scan results to rows that show the SSID and then either a connected label or the network's
 * security, falling back to the open label. Clicks and long clicks go to one optional listener,
 * with the row's current position and the item read from the shared list at click time.
 */
package com.alnoren.quizgame.function.wifi.main

import android.net.wifi.ScanResult
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.function.wifi.WifiRepository
import com.alnoren.quizgame.function.wifi.detail.WifiDetailInfo
import com.xtwxgr.accomwifiwizard.R

/**
 * Shows the list it was given; the owner refills that same list and notifies.
 */
class WifiScanListAdapter(private val items: MutableList<ScanResult>) :
    RecyclerView.Adapter<WifiScanListAdapter.Holder>() {

    interface Listener {
        fun onItemClick(position: Int, data: ScanResult)
        fun onItemLongClick(position: Int, data: ScanResult)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.wifi_tv_item_ssid)
        val info: TextView = view.findViewById(R.id.wifi_tv_item_info)
    }

    private var listener: Listener? = null

    fun setListener(l: Listener) {
        listener = l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.wifi_scan_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = items[position]
        holder.name.text = data.SSID
        val context = holder.itemView.context
        holder.info.text = if (WifiRepository.isConnected(data.SSID)) context.getString(R.string.wifi_info_connected)
            else WifiDetailInfo.encryptionOf(data.capabilities) ?: context.getString(R.string.wifi_encryption_open)
        holder.itemView.setOnClickListener {
            // The position is read when the row is clicked, not captured at bind time, so rows
            // shifted by later inserts or removals report the right item. NO_POSITION, which
            // occurs during a pending update, is ignored.
            val p = holder.bindingAdapterPosition
            if (p != RecyclerView.NO_POSITION) listener?.onItemClick(p, items[p])
        }
        holder.itemView.setOnLongClickListener {
            val p = holder.bindingAdapterPosition
            if (p != RecyclerView.NO_POSITION) listener?.onItemLongClick(p, items[p])
            // Returning true consumes the long click even when no listener is set, so no normal
            // click follows it.
            true
        }
    }

    override fun getItemCount(): Int = items.size
}
