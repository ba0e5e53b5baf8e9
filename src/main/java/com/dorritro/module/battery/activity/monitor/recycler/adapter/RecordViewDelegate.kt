/*
 * Renders ReportRecord rows that show a date, forwarding taps and deletions to callbacks set by
 * the owner. A tap passes the record at the holder's current position to listener. A long press
 * opens a delete popup whose callback passes that record to deleteListener. The separator line is
 * hidden for records of type 1.
 */
package com.dorritro.module.battery.activity.monitor.recycler.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.drakeet.multitype.ItemViewDelegate
import com.dorritro.lib.ui.widget.ReportDeletePopupView
import com.dorritro.module.battery.R
import com.dorritro.module.battery.activity.monitor.recycler.bean.ReportRecord

class RecordViewDelegate : ItemViewDelegate<ReportRecord, RecordViewDelegate.ViewHolder>() {

    /**
     * Receives the tapped record; while null, taps do nothing.
     */
    var listener: ((ReportRecord) -> Unit)? = null

    /**
     * Receives the record once the delete popup's callback fires; while null, the popup's action
     * has no effect.
     */
    var deleteListener: ((ReportRecord) -> Unit)? = null

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_monitor_report_record, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, item: ReportRecord) {
        holder.dateText.text = item.date
        Log.d("ItemViewDelegate API", "position: ${holder.bindingAdapterPosition}")
        Log.d("ItemViewDelegate API", "items: $adapterItems")
        Log.d("ItemViewDelegate API", "adapter: $adapter")
        Log.d("More", "Context: ${holder.itemView.context}")
        // The record is looked up from adapterItems at click time instead of using the bound item.
        // After rows are inserted or removed, it reports the record currently at this holder's
        // position.
        holder.lay.setOnClickListener {
            listener?.invoke(adapterItems[holder.bindingAdapterPosition] as ReportRecord)
        }
        holder.lay.setOnLongClickListener {
            // The record is taken at the long press, so the popup deletes the row it was opened on
            // even if the list changes while it is open.
            val record = adapterItems[holder.bindingAdapterPosition] as ReportRecord
            ReportDeletePopupView().show(Utils.getApp(), holder.lay) {
                deleteListener?.invoke(record)
            }
            // Returning true consumes the long press, so the tap listener does not also fire.
            true
        }
        // Set on every bind because holders are recycled: type 1 hides the line, and any other
        // type shows it.
        holder.line.visibility = if (item.type == 1) View.GONE else View.VISIBLE
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lay: View = itemView.findViewById<ConstraintLayout>(R.id.item_monitor_record_lay)
        val dateText: TextView = itemView.findViewById(R.id.item_monitor_date)
        val line: View = itemView.findViewById(R.id.item_monitor_line)
    }
}
