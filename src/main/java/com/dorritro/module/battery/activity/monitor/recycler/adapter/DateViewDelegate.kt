/*
 * Renders each ReportDate item in a MultiType list as one line of text. onCreateViewHolder
 * inflates the date layout and the holder caches its text view once. onBindViewHolder then only
 * copies the item's date string into that view. The delegate keeps no state of its own and takes
 * effect only once registered on a MultiTypeAdapter for ReportDate.
 */
package com.dorritro.module.battery.activity.monitor.recycler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import com.dorritro.module.battery.R
import com.dorritro.module.battery.activity.monitor.recycler.bean.ReportDate

class DateViewDelegate : ItemViewDelegate<ReportDate, DateViewDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        // Passing the parent with attachToRoot false gives the row the parent's layout params,
        // while leaving the RecyclerView to attach it.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_monitor_report_date, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ReportDate) {
        holder.textView.text = item.date
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.item_monitor_date_text)
    }
}
