/*
 * Renders each ReportData item as a title and content pair of text views. MonitorReportActivity
 * registers it for its cranking time and voltage rows. onCreateViewHolder inflates the row layout
 * and the holder finds both text views once. onBindViewHolder then copies title and content
 * straight from the item with no formatting of its own.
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
import com.dorritro.module.battery.activity.monitor.recycler.bean.ReportData

class ResultDataViewDelegate : ItemViewDelegate<ReportData, ResultDataViewDelegate.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ResultDataViewDelegate.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_monitor_report_data, parent, false)
        return ResultDataViewDelegate.ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ResultDataViewDelegate.ViewHolder, item: ReportData) {
        holder.subjectText.text = item.title
        // Both fields are written on every bind, so a recycled holder never keeps text from an
        // earlier row.
        holder.contentText.text = item.content
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val subjectText: TextView = itemView.findViewById(R.id.item_monitor_data_subject)
        val contentText: TextView = itemView.findViewById(R.id.item_monitor_data_content)
    }
}
