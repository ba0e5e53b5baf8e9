/*
 * Shows reports in a RecyclerView, newest first, with date headers, status icons and an optional
 * multi-select mode. refresh and add load data into reportList, sort it by create_time in
 * descending order and redraw. The inherited selectItems map holds the selection, keyed by
 * create_time, and any data change clears it. An empty list shows one placeholder row instead of
 * reports. Tapping a report opens a result screen chosen by its type, with the entity passed as
 * "report".
 */
package com.dorritro.jumpsurge.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.jumpsurge.R
import com.dorritro.lib.core.db.entity.ReportEntity
import com.dorritro.lib.core.tools.TimeTool
import com.dorritro.module.battery.activity.report.adapter.AReportAdapter

/**
 * Description: 报告列表适配器
 */
class ReportPagingAdapter(context: Context, reportList: ArrayList<ReportEntity>) : AReportAdapter() {

    val context = context
    /**
     * This is the list the caller passed in, not a copy, so refresh, add and delete change the
     * caller's list too.
     */
    var reportList = reportList

    companion object {
        private const val TYPE_EMPTY = 0
        private const val TYPE_DATA = 1
    }

    private fun sortList() {
        if (reportList.size > 1) {
            reportList.sortByDescending { it.create_time }
        }
    }

    override fun refresh(datas: List<ReportEntity>) {
        // Any selection is dropped before the data is replaced, because the old entries may no
        // longer be present.
        selectItems.clear()
        reportList.clear()
        reportList.addAll(datas)
        sortList()
        notifyDataSetChanged()
    }

    /**
     * The new entries are appended and then sorted with the rest, so they end up placed by time
     * rather than at the end.
     */
    override fun add(datas: List<ReportEntity>) {
        selectItems.clear()
        reportList.addAll(datas)
        sortList()
        notifyDataSetChanged()
    }

    /**
     * 删除选中的 item
     */
    override fun deleteSelectItems() {
        // Removal goes by the stored entity. The map is keyed by create_time, so if two reports
        // share a create_time only one can be selected, and the other one stays after a delete.
        for (kv in selectItems) {
            reportList.remove(kv.value)
        }
        selectItems.clear()
        notifyDataSetChanged()
    }

    /**
     * 全选
     */
    override fun selectAll() {
        selectItems.clear()
        for (entity in reportList) {
            // Each entry is keyed by create_time, so reports with the same create_time collapse
            // into one selected entry.
            selectItems[entity.create_time] = entity
        }
        notifyDataSetChanged()
    }

    /**
     * 取消全选
     */
    override fun unSelectAll() {
        selectItems.clear()
        notifyDataSetChanged()
    }

    private var isCheck: Boolean = false //是否需要现实CheckBox

    /**
     * 设置是否需要现实CheckBox
     */
    fun setIsShowCheck(isCheck: Boolean) {
        this.isCheck = isCheck
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPE_EMPTY) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_report_empty, group, false)
            holder = ItemEmptyViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_report, group, false)
            holder = ItemViewHolder(view)
        }
        return holder
    }

    /**
     * An empty list still reports one item, the placeholder row. getItemViewType makes the same
     * size check, so the two methods must stay in step.
     */
    override fun getItemCount(): Int = if (reportList.size == 0) 1 else reportList.size

    override fun getItemViewType(position: Int): Int =
        if (reportList.size == 0) TYPE_EMPTY else TYPE_DATA


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                val entity = reportList[position]
                val type = entity.type
                // Any unknown type falls back to the battery label.
                val name: String = when (type) {
                    1 -> context.getString(R.string.home_tab_battery)
                    2 -> context.getString(R.string.home_tab_cranking)
                    3 -> context.getString(R.string.home_tab_charging)
                    else -> context.getString(R.string.home_tab_battery)
                }
                // In select mode the alignment box is INVISIBLE rather than GONE, so it keeps its
                // space and the row content lines up.
                if (isCheck) {
                    holder.checkBox.visibility = View.VISIBLE
                    holder.alignCheckBox.visibility = View.INVISIBLE
                } else {
                    holder.checkBox.visibility = View.GONE
                    holder.alignCheckBox.visibility = View.GONE
                }
                holder.nameText.text = name
                holder.subjectTime.text = TimeTool.reportSubjectTime(entity.create_time * 1000)
                holder.reportTime.text = TimeTool.reportTime(entity.create_time * 1000)
                // The header is hidden when this report's formatted subject time matches the
                // previous row's. For example, if two adjacent reports format to the same subject
                // time, only the first shows a header. This grouping relies on the descending
                // sort, which keeps equal subject times next to each other.
                val currentTime: String
                val priorTime: String
                if (position > 0) {
                    currentTime = TimeTool.reportSubjectTime(entity.create_time * 1000)
                    priorTime = TimeTool.reportSubjectTime(reportList[position - 1].create_time * 1000)
                } else {
                    // These two constants differ, so the first row always shows its header.
                    currentTime = "2021"
                    priorTime = "2020"
                }
                if (TextUtils.equals(currentTime, priorTime)) {
                    holder.subjectTime.visibility = View.GONE
                    holder.ltTime.visibility = View.GONE
                    holder.viewLine1.visibility = View.GONE
                } else {
                    holder.subjectTime.visibility = View.VISIBLE
                    holder.ltTime.visibility = View.VISIBLE
                    holder.viewLine1.visibility = View.VISIBLE
                }
                // The top row never shows the separator line, even though its header is visible.
                if (position == 0) {
                    holder.viewLine1.visibility = View.GONE
                }
                // Each type reads its own status field. Battery: 0 is success; 1, 2 and 4 are
                // warn; anything else is error. Cranking: 1 is warn; 2 and 3 are success.
                // Charging: 2 is warn; 3 is success. In both of those, other values are error.
                if (entity.type == 1) {
                    when (entity.battery_test_status) {
                        0 -> holder.statsImg.setImageResource(R.drawable.ic_connect_success_svg)
                        1, 2,4 -> holder.statsImg.setImageResource(R.drawable.ic_connect_warn_svg)
                        else -> holder.statsImg.setImageResource(R.drawable.ic_connect_error_svg)
                    }
                } else if (entity.type == 2) {
                    when (entity.cranking_test_status) {
                        1 -> holder.statsImg.setImageResource(R.drawable.ic_connect_warn_svg)
                        2, 3 -> holder.statsImg.setImageResource(R.drawable.ic_connect_success_svg)
                        else -> holder.statsImg.setImageResource(R.drawable.ic_connect_error_svg)
                    }
                } else if (entity.type == 3) {
                    when (entity.charging_test_status) {
                        2 -> holder.statsImg.setImageResource(R.drawable.ic_connect_warn_svg)
                        3 -> holder.statsImg.setImageResource(R.drawable.ic_connect_success_svg)
                        else -> holder.statsImg.setImageResource(R.drawable.ic_connect_error_svg)
                    }
                }
                // The click listeners are set again on every bind and capture this bind's
                // position. notifyDataSetChanged after each data change rebinds the rows, which
                // keeps those positions current.
                updateCheck(position, holder.checkBox, reportList[position])
                holder.detailView.setOnClickListener {
                    toReportDetail(reportList[position])
                }
            }
            is ItemEmptyViewHolder -> {
                holder.tipText.setText(R.string.list_empty)
            }
        }
    }

    /**
     * 配置是否选中
     */
    private fun updateCheck(position: Int, selectBox: CheckBox, data: ReportEntity) {
        val createTime = data.create_time
        selectBox.tag = createTime
        // The checked state comes from the map, not from the view, so a recycled row shows the
        // right state for its report.
        selectBox.isChecked = selectItems.containsKey(createTime)
        selectBox.setOnClickListener {
            if (selectItems.containsKey(createTime)) {
                selectItems.remove(createTime)
            } else {
                selectItems[createTime] = data
            }
            // The listener gets the position, whether anything is selected, and whether everything
            // is selected. The last is judged against itemCount, which equals reportList.size
            // whenever rows exist.
            listener?.onClick(position, selectItems.size != 0, selectItems.size == itemCount)
        }
    }

    /**
     * 跳报告详情
     */
    private fun toReportDetail(data: ReportEntity) {
        // Types 1, 2 and 3 map to their own result routes. Any other type opens the system result
        // route.
        val path = when (data.type) {
            2 -> "/battery/cranking/result"
            3 -> "/battery/charging/result"
            1 -> "/battery/result"
            else -> "/battery/system/result"
        }
        ARouter.getInstance().build(path).withParcelable("report", data).navigation()
    }

    /**
     * The child views are looked up once when the holder is created and reused on every bind.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var subjectTime: TextView = itemView.findViewById(R.id.item_report_subject_time)
        var reportTime: TextView = itemView.findViewById(R.id.item_report_content_time)
        var statsImg: ImageView = itemView.findViewById(R.id.item_report_content_img)
        var detailView: View = itemView.findViewById<RelativeLayout>(R.id.item_report_content_detail_lay)
        var nameText: TextView = itemView.findViewById(R.id.item_report_content_name)
        var viewLine1: TextView = itemView.findViewById(R.id.view_line1)
        var checkBox: CheckBox = itemView.findViewById(R.id.item_report_battery_check)
        var alignCheckBox: CheckBox = itemView.findViewById(R.id.checked)//为了页面的对齐


        var ltTime: LinearLayout = itemView.findViewById(R.id.lt_time)


    }

    /**
     * Holder for the single placeholder row that is shown while reportList is empty.
     */
    inner class ItemEmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tipText: TextView = itemView.findViewById(R.id.item_report_empty_tip)
    }
}
