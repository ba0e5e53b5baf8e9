/*
 * Shows saved battery, cranking and charging reports in a RecyclerView, with one placeholder row
 * when the list is empty. Selection lives in the map returned by getSelectItems(), keyed by each
 * report's create_time. The bulk methods refresh, add, deleteSelectItems, selectAll and
 * unSelectAll change that map and the list, then redraw every row. Each row's checkbox toggles its
 * own key and reports the new selection state through getListener(). Tapping a row opens a result
 * screen through ARouter, with the route chosen by report type.
 */
package com.dorritro.module.battery.activity.report.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.NetworkUtils
import com.dorritro.lib.core.db.entity.ReportEntity
import com.dorritro.lib.core.tools.TimeTool
import com.dorritro.module.battery.R

class ReportAdapter(val context: Context, var reportList: ArrayList<ReportEntity>) : AReportAdapter() {

    /**
     * 刷新数据
     */
    override fun refresh(datas: List<ReportEntity>) {
        // The selection is cleared before the list is replaced, so no key from the old data stays
        // selected.
        getSelectItems().clear()
        reportList.clear()
        reportList.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * 添加数据
     */
    override fun add(datas: List<ReportEntity>) {
        // Appending also drops any current selection, even though the existing rows are kept.
        getSelectItems().clear()
        reportList.addAll(datas)
        notifyDataSetChanged()
    }

    override fun deleteSelectItems() {
        // Each selected map value is removed from the list by equality, then the map is emptied so
        // no stale keys remain.
        getSelectItems().forEach {
            reportList.remove(it.value)
        }
        getSelectItems().clear()
        notifyDataSetChanged()
    }

    override fun selectAll() {
        getSelectItems().clear()
        // Reports that share a create_time map to one key, so the last of them is the one stored.
        reportList.forEach {
            getSelectItems()[it.create_time] = it
        }
        notifyDataSetChanged()
    }

    override fun unSelectAll() {
        getSelectItems().clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the placeholder type, which getItemViewType returns for an empty list, inflates the
        // empty layout.
        return if (viewType == TYPE_EMPTY) ItemEmptyViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_new_report_empty, group, false)
        )
        else ItemViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_log_report, group, false)
        )
    }

    /**
     * An empty list still reports one item, so the placeholder row is bound; a list of 3 reports
     * gives 3.
     */
    override fun getItemCount(): Int = reportList.size.takeIf { it != 0 } ?: 1
    override fun getItemViewType(position: Int): Int = if (reportList.size == 0) TYPE_EMPTY else TYPE_DATA

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            val data = reportList[position]
            // create_time is multiplied by 1000 before formatting, so a stored 5 is passed to
            // TimeTool.showTime as 5000.
            val showTime = TimeTool.showTime(data.create_time * 1000)
            // Type sets the title: 2 is cranking, 3 is charging, and 1 or any other value uses the
            // battery title.
            when (data.type) {
                1 -> {
                    holder.nameText.text = context.getString(R.string.home_tab_battery)
                    holder.dateText.text = showTime
                }
                2 -> {
                    holder.nameText.text = context.getString(R.string.home_tab_cranking)
                    holder.dateText.text = showTime
                }
                3 -> {
                    holder.nameText.text = context.getString(R.string.home_tab_charging)
                    holder.dateText.text = showTime
                }
                else -> {
                    holder.nameText.text = context.getString(R.string.home_tab_battery)
                    holder.dateText.text = showTime
                }
            }
            // Each type reads its own status field; for example, a battery report with status 2
            // gets the warning icon, and a charging report with status 3 gets the success icon.
            when (data.type) {
                1 -> {
                    when (data.battery_test_status) {
                        0 -> holder.statsImg.setImageResource(R.drawable.ic_connect_success_svg)
                        1, 2, 4 -> holder.statsImg.setImageResource(R.drawable.ic_connect_warn_svg)
                        else -> holder.statsImg.setImageResource(R.drawable.ic_connect_error_svg)
                    }
                }
                2 -> {
                    when (data.cranking_test_status) {
                        1 -> holder.statsImg.setImageResource(R.drawable.ic_connect_warn_svg)
                        2 -> holder.statsImg.setImageResource(R.drawable.ic_connect_success_svg)
                        3 -> holder.statsImg.setImageResource(R.drawable.ic_connect_success_svg)
                        else -> holder.statsImg.setImageResource(R.drawable.ic_connect_warn_svg)
                    }
                }
                3 -> {
                    when (data.charging_test_status) {
                        1 -> holder.statsImg.setImageResource(R.drawable.ic_connect_error_svg)
                        2 -> holder.statsImg.setImageResource(R.drawable.ic_connect_warn_svg)
                        3 -> holder.statsImg.setImageResource(R.drawable.ic_connect_success_svg)
                        4 -> holder.statsImg.setImageResource(R.drawable.ic_connect_error_svg)
                        else -> holder.statsImg.setImageResource(R.drawable.ic_connect_error_svg)
                    }
                }
            }
            // 选择框的状态
            updateCheck(position, holder.checkBox, reportList[position])
            holder.lay.setOnClickListener {
                // The report is read from the list at click time, using the position captured when
                // the row was bound.
                val data = reportList[position]
                toReportDetail(data)
            }
        } else if (holder is ItemEmptyViewHolder) {
            // The placeholder text depends on connectivity at the moment the row is bound.
            if (NetworkUtils.isConnected()) {
                holder.tipText.setText(R.string.http_code998)
            } else {
                holder.tipText.setText(R.string.setting_http_error)
            }
        }
    }

    /**
     * 刷新选择框
     */
    private fun updateCheck(position: Int, selectBox: CheckBox, data: ReportEntity) {
        // create_time is the selection key, so selection follows the report rather than the row
        // position.
        val key = data.create_time
        selectBox.tag = key
        selectBox.isChecked = getSelectItems().containsKey(key)
        selectBox.setOnClickListener {
            if (getSelectItems().containsKey(key))
                getSelectItems().remove(key)
            else
                getSelectItems()[key] = data
            // hasAllSelect compares against itemCount, which equals the list size whenever there
            // are data rows.
            getListener()?.onClick(
                position, getSelectItems().isNotEmpty(),
                getSelectItems().size == itemCount
            )
        }
    }

    /**
     * 跳转到报告
     */
    private fun toReportDetail(data: ReportEntity) {
        // Types 1, 2 and 3 have their own result routes; any other type opens the system result
        // route.
        val path = when (data.type) {
            1 -> "/battery/result"
            2 -> "/battery/cranking/result"
            3 -> "/battery/charging/result"
            else -> "/battery/system/result"
        }
        ARouter.getInstance()
            .build(path)
            .withParcelable("report", data)
            .navigation()
    }


    /**
     * Holds the tip text for the placeholder row.
     */
    inner class ItemEmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tipText: TextView

        init {
            tipText = itemView.findViewById(R.id.item_report_empty_tip)
        }
    }

    /**
     * Holds the views of one report row that onBindViewHolder fills in.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var lay: View
        var checkBox: CheckBox
        var nameText: TextView
        var dateText: TextView
        var statsImg: ImageView

        init {
            lay = itemView.findViewById(R.id.item_report_battery_lay)
            checkBox = itemView.findViewById(R.id.item_report_battery_check)
            nameText = itemView.findViewById(R.id.item_report_battery_name)
            dateText = itemView.findViewById(R.id.item_report_battery_date)
            statsImg = itemView.findViewById(R.id.item_report_content_img)
        }
    }

    companion object {
        private const val TYPE_DATA = 1
        /**
         * TYPE_EMPTY is returned only when reportList is empty.
         */
        private const val TYPE_EMPTY = 0
    }

    /**
     * This callback receives the clicked position, whether any report is selected, and whether
     * every row is selected.
     */
    interface ItemOnClickListener {
        fun onClick(position: Int, hasSelect: Boolean, hasAllSelect: Boolean)
    }

}
