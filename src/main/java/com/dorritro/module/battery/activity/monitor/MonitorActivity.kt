/*
 * Shows a live voltage chart and a list of saved reports on one screen by wiring two view models
 * to the views. MonitorViewModel supplies chart samples, tip codes and finished results, and each
 * result is passed on to MonitorReportViewModel, whose record list drives the RecyclerView. Chart
 * drawing is gated by a flag that is on only between onStart and onStop. The screen is kept on
 * while the activity is resumed. A lock object owned here is handed to MonitorViewModel in
 * initView.
 */
package com.dorritro.module.battery.activity.monitor

import android.util.Log
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.BarUtils
import com.drakeet.multitype.MultiTypeAdapter
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.module.battery.R
import com.dorritro.module.battery.activity.monitor.bean.RealVolBean
import com.dorritro.module.battery.activity.monitor.recycler.adapter.DateViewDelegate
import com.dorritro.module.battery.activity.monitor.recycler.adapter.LineViewDelegate
import com.dorritro.module.battery.activity.monitor.recycler.adapter.RecordViewDelegate
import com.dorritro.module.battery.activity.monitor.recycler.bean.ReportDate
import com.dorritro.module.battery.activity.monitor.recycler.bean.ReportLine
import com.dorritro.module.battery.activity.monitor.recycler.bean.ReportRecord
import com.dorritro.module.battery.activity.monitor.view.MonitorChartRealView
import com.dorritro.module.battery.activity.monitor.viewmodel.MonitorReportViewModel
import com.dorritro.module.battery.activity.monitor.viewmodel.MonitorViewModel

/**
 * 功能：实时图表
 */
@Route(path = "/battery/monitor/main")
class MonitorActivity : BaseActivity() {

    /**
     * Set true in onStart and false in onStop, so samples that arrive while the activity is
     * stopped still update the text but do not reach the chart.
     */
    private var isChartRefresh = false

    private val reportViewModel: MonitorReportViewModel by viewModels()
    private val viewModel by viewModels<MonitorViewModel>()

    private val adapter = MultiTypeAdapter()

    private val dateViewDelegate by lazy { DateViewDelegate() }
    private val recordViewDelegate by lazy { RecordViewDelegate() }
    private val lineViewDelegate by lazy { LineViewDelegate() }

    /**
     * Passed to MonitorViewModel through setLock; nothing in this class synchronizes on it itself.
     */
    private val volLock = Object()

    override fun initContentView() = R.layout.activity_monitor


    override fun initView() {
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.title_black_bg))
        findViewById<TextView>(R.id.monitor_title).setText(R.string.home_tab_voltage)
        findViewById<ImageView>(R.id.monitor_back_img).setOnClickListener {
            finish()
        }

        // An empty list shows the empty-state layout and any other list hides it; the whole list
        // then replaces the adapter items and forces a full rebind.
        reportViewModel.recordLiveData.observe(this) {
            if (it.size == 0){
                findViewById<ConstraintLayout>(R.id.monitor_recycler_empty_lay).isVisible = true
            }else{
                findViewById<ConstraintLayout>(R.id.monitor_recycler_empty_lay).isVisible = false
            }
            adapter.items = it
            adapter.notifyDataSetChanged()
        }

        // Empty sample lists are skipped; otherwise the last sample's vol is shown with two
        // decimals, so 12.3456 becomes "12.35V", and the whole list goes to refreshChart.
        viewModel.chartLiveData.observe(this) {
            if (it.size == 0) {
                return@observe
            }
            Log.i("123","实时数据数量: ${it.size}")
            findViewById<TextView>(R.id.monitor_real_vol).text = "${getString(R.string.chart_real_time)}: ${
                String.format(
                    "%.2f", it.last().vol
                )
            }V"
            refreshChart(it)
        }

        viewModel.tipLiveData.observe(this) {
            // Tip code 5001 makes the view model read the voltage again through coreReadVol; every
            // other code is ignored here.
            if (it.code == 5001){
                viewModel.coreReadVol()
            }
        }

        // Every finished result is handed to the report view model as new report data.
        viewModel.resultLiveData.observe(this) {
            reportViewModel.addReportData(it)
        }

        viewModel.setLock(volLock)
    }



    override fun initData() {
        // Item types are registered here, before the records are queried, so they exist when
        // records are bound.
        initRecycler()
        reportViewModel.queryData()
        viewModel.startTask()

        viewModel.showChartVols()
    }

    override fun onStart() {
        super.onStart()

        isChartRefresh = true

        XLog.w("monitor onStart")
    }

    override fun onResume() {
        super.onResume()

        // The keep-on flag is added on resume and cleared in onPause, so it holds only while the
        // screen is in the foreground.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPause() {
        super.onPause()

        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onStop() {
        super.onStop()

        isChartRefresh = false

        XLog.w("monitor onStop")
    }

    override fun onDestroy() {
        super.onDestroy()

        XLog.e("monitor onDestroy")
    }

    private fun initRecycler(){
        findViewById<RecyclerView>(R.id.monitor_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.monitor_recycler).adapter = adapter

        // Each bean class is mapped to its delegate; MultiTypeAdapter cannot bind an item whose
        // class has no registration.
        adapter.register(ReportDate::class.java, dateViewDelegate)
        adapter.register(ReportRecord::class.java, recordViewDelegate)
        adapter.register(ReportLine::class.java, lineViewDelegate)

        // Tapping a record opens the report route with the record's bean as the "bean" parcelable
        // extra.
        recordViewDelegate.listener = {
            ARouter.getInstance().build("/battery/monitor/main/report").withParcelable("bean", it.bean).navigation(this)
        }
        // The delete action passes the record's bean to deleteReport in the report view model.
        recordViewDelegate.deleteListener = {
            reportViewModel.deleteReport(it.bean)
        }
    }

    /**
     * The whole sample list is handed to addEntry on each update, not only the newest sample.
     */
    private fun refreshChart(vols: ArrayList<RealVolBean>) {
        if (isChartRefresh) {
            findViewById<MonitorChartRealView>(R.id.mp_chart_view).addEntry(vols)
        }
    }
}
