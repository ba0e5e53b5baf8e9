/*
 * Draws a fixed separator row for each ReportLine item. The layout is inflated once per holder,
 * and the holder looks up no views because nothing in the row depends on the item.
 */
package com.dorritro.module.battery.activity.monitor.recycler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewDelegate
import com.dorritro.module.battery.R
import com.dorritro.module.battery.activity.monitor.recycler.bean.ReportLine

class LineViewDelegate : ItemViewDelegate<ReportLine, LineViewDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_monitor_report_line, parent, false)
        return ViewHolder(view)
    }

    /**
     * Left empty because the row shows no item data, so a recycled holder needs no reset.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: ReportLine) {
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
