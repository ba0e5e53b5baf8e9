/*
 * Shows a cranking report for one MonitorReportEntity passed in the launching intent, as a list of
 * formatted values and a voltage chart. initView stores the entity from the intent in bean.
 * initData then fills the RecyclerView and the chart from it, so both steps depend on initView
 * having run first. The list uses one MultiTypeAdapter, with ReportData rows drawn by
 * ResultDataViewDelegate and the final ReportStats row drawn by ResultStatsViewDelegate.
 */
package com.dorritro.module.battery.activity.monitor

import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.drakeet.multitype.MultiTypeAdapter
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.db.entity.MonitorReportEntity
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.module.battery.R
import com.dorritro.module.battery.activity.monitor.recycler.adapter.ResultDataViewDelegate
import com.dorritro.module.battery.activity.monitor.recycler.adapter.ResultStatsViewDelegate
import com.dorritro.module.battery.activity.monitor.recycler.bean.ReportData
import com.dorritro.module.battery.activity.monitor.recycler.bean.ReportStats
import com.dorritro.module.battery.activity.monitor.view.MonitorChartResultView
import android.widget.TextView
import android.widget.ImageView

@Route(path = "/battery/monitor/main/report")
class MonitorReportActivity : BaseActivity() {

    companion object {
        /**
         * Extra key under which the caller passes the Parcelable MonitorReportEntity.
         */
        const val KEY_DATA = "bean"
    }

    /**
     * Stays null when the intent lacks the extra. In that case initRecycler's !! throws and is
     * caught, leaving the list empty, and initChart does nothing.
     */
    private var bean: MonitorReportEntity? = null

    private val adapter = MultiTypeAdapter()
    private val dataViewDelegate by lazy { ResultDataViewDelegate() }
    private val statsViewDelegate by lazy { ResultStatsViewDelegate() }
    /**
     * Backing list given to the adapter. It is cleared before each refill so that running
     * initRecycler again does not duplicate rows.
     */
    private val items: MutableList<Any> = mutableListOf()

    override fun initContentView(): Int = R.layout.activity_monitor_report

    override fun initView() {
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.title_black_bg))
        findViewById<TextView>(R.id.monitor_title).setText(R.string.home_tab_voltage)
        findViewById<ImageView>(R.id.monitor_back_img).setOnClickListener {
            finish()
        }
        if (intent.hasExtra(KEY_DATA)) {
            bean = intent.getParcelableExtra(KEY_DATA)
        }
    }

    override fun initData() {
        initRecycler()
        initChart()
    }

    /**
     * 初始数据
     */
    private fun initRecycler() {
        findViewById<RecyclerView>(R.id.monitor_report_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.monitor_report_recycler).adapter = adapter
        // Each item class is mapped to its delegate before items are set, so the adapter can
        // choose a layout for every row.
        adapter.register(ReportData::class.java, dataViewDelegate)
        adapter.register(ReportStats::class.java, statsViewDelegate)
        try {
            val time = bean!!.cranking_time
            val vol = bean!!.cranking_vol
            val minVol = bean!!.cranking_min_vol
            // Converts milliseconds to seconds with two decimals; for example, 1534 gives 1.534
            // and is shown as "1.53S".
            val cranking_time = "%.2fS".format(time / 1000f)//启动时间
            val cranking_vol = "%.2fV".format(vol)//启动电压
            val cranking_min_vol = "%.2fV".format(minVol)//最小点火电压
            items.clear()
            items.add(ReportData(1, "${getString(R.string.report_cranking_time)}:", cranking_time))
            items.add(ReportData(1, "${getString(R.string.report_cranking_vol)}:", cranking_vol))
            items.add(ReportData(1, "${getString(R.string.report_cranking_min_vol)}:", cranking_min_vol))
            // The status row is added after the three value rows, and the shown code always adds
            // the success text.
            items.add(ReportStats(1, getString(R.string.monitor_cranking_success)))
            adapter.items = items
        } catch (e: Exception) {
            XLog.e("初始报告数据异常: ${e.message}")
        }
    }

    /**
     * mp图表，添加数据
     */
    private fun initChart() {
        // The chart is filled only when an entity was received.
        bean?.let {
            //初始集合
            val voltageArr = arrayListOf<Float>()
            //字符切分处理
            try {
                val voltageStr = it.cranking_voltage_arr
                // Strips the brackets and splits on commas; for example, "[12.1,9.8]" gives 12.1
                // and 9.8. A bad element ends parsing there, keeping the values already added.
                voltageStr.replace("[", "").replace("]", "").split(",").forEach { data ->
                    voltageArr.add(data.toFloat())
                }
            } catch (e: Exception) {
                XLog.e("数据提取错误")
            }
            //数据更新
            findViewById<MonitorChartResultView>(R.id.mp_chart_view).addEntry(voltageArr)
            //提示符号
            findViewById<MonitorChartResultView>(R.id.mp_chart_view).indexTip(
                it.cranking_min_vol, it.cranking_vol
                , it.cranking_min_index, it.cranking_start_index
            )
        }
    }
}
