/*
 * Renders a ReportStats item as one row of a multitype RecyclerView list. Creating a holder
 * inflates the stats row layout, and each bind writes the item's content string into the holder's
 * single TextView.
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
import com.dorritro.module.battery.activity.monitor.recycler.bean.ReportStats

class ResultStatsViewDelegate : ItemViewDelegate<ReportStats, ResultStatsViewDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        // attachToRoot is false, so the RecyclerView attaches the row itself while the parent
        // still supplies its layout params.
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_monitor_report_stats, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ReportStats) {
        holder.textView.text = item.content
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.item_monitor_stats_context)
    }
}
