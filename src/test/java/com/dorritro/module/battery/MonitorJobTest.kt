package com.dorritro.module.battery

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dorritro.jumpsurge.AppRun
import com.dorritro.jumpsurge.R
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.config.AppConfig
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.lib.core.db.entity.MonitorReportEntity
import com.dorritro.lib.core.tools.TimeTool
import com.dorritro.module.battery.BatteryRun.offMain
import com.dorritro.module.battery.BatteryRun.texts
import com.dorritro.module.battery.activity.monitor.MonitorActivity
import com.dorritro.module.battery.activity.monitor.MonitorReportActivity
import com.dorritro.module.battery.activity.monitor.repository.MonitorVolRepository
import com.dorritro.module.battery.activity.monitor.view.MonitorChartRealView
import com.dorritro.module.battery.activity.monitor.view.MonitorChartResultView
import com.dorritro.module.battery.activity.monitor.viewmodel.MonitorViewModel
import host.tester.TesterDevice
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The voltage monitor from Home: live voltage, a crank recorded, its report opened and deleted. */
@RunWith(RobolectricTestRunner::class)
class MonitorJobTest {

    private val tester = TesterDevice()

    private fun records(): List<MonitorReportEntity> = offMain { AppDatabase.getInstance().monitorReportDao().getByUserTime(UserInfoManager.getUserId()) }

    @Test
    fun monitorRecordsACrankAndOpensAndDeletesIt() {
        val main = BatteryRun.start(tester)
        // Not connected: the entry asks to connect the tester first.
        main.findViewById<View>(R.id.home_monitor).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        BatteryRun.connect(tester)

        val screen = BatteryRun.fromHome(main, R.id.home_monitor, MonitorActivity::class.java)
        val empty = screen.findViewById<View>(R.id.monitor_recycler_empty_lay)
        val list = screen.findViewById<RecyclerView>(R.id.monitor_recycler)
        AppRun.waitFor { empty.visibility == View.VISIBLE }
        AppRun.waitFor { screen.findViewById<TextView>(R.id.monitor_real_vol).text == "Live voltage: 12.60V" }
        assertTrue(screen.findViewById<MonitorChartRealView>(R.id.mp_chart_view).data.entryCount > 0)
        // Chart points join on the main thread, so the list the screen was handed keeps still between its turns.
        val model = ViewModelProvider(screen)[MonitorViewModel::class.java]
        val points = model.chartLiveData.value!!.toList()
        model.volRepository.addVols(FloatArray(1000) { 12.6f })
        Thread.sleep(300)
        assertEquals(points, model.chartLiveData.value!!.toList())

        // The engine cranks while the monitor runs: the filter finds it, it is saved and listed by month.
        tester.crank(9.6f, 400)
        AppRun.waitFor { records().size == 1 }
        val record = records()[0]
        assertEquals(listOf(4, tester.sn), listOf(record.type, record.device_sn))
        assertEquals(9.6f, record.cranking_min_vol, 0.05f)
        assertEquals(12.6f, record.cranking_vol, 0.05f)
        AppRun.waitFor { empty.visibility == View.GONE && list.adapter!!.itemCount == 2 }
        val shown = texts(screen)
        listOf(TimeTool.getYearMonth(record.create_time), TimeTool.getMonthDate(record.create_time)).forEach { assertTrue("$it in $shown", it in shown) }

        // A tap opens its report: the values and the curve with its two points.
        list.getChildAt(1).findViewById<View>(R.id.item_monitor_record_lay).performClick()
        val report = AppRun.open(AppRun.next(), MonitorReportActivity::class.java)
        val values = texts(report)
        listOf("Cranking time:", "%.2fS".format(record.cranking_time / 1000f), "Cranking voltage:", "12.60V", "Lowest voltage:",
            "%.2fV".format(record.cranking_min_vol), "Cranking recorded").forEach { assertTrue("$it in $values", it in values) }
        val curve = report.findViewById<MonitorChartResultView>(R.id.mp_chart_view)
        assertEquals(record.cranking_voltage_arr.split(",").size, curve.data.entryCount)
        report.finish()

        // A long press offers delete: the record goes from the list and from Room; the empty view shows.
        list.getChildAt(1).findViewById<View>(R.id.item_monitor_record_lay).performLongClick()
        shadowOf(BatteryRun.app).latestPopupWindow.contentView.findViewById<View>(com.dorritro.lib.ui.R.id.item_delete_text).performClick()
        AppRun.waitFor { records().isEmpty() && empty.visibility == View.VISIBLE }
    }

    @Test
    fun saveWritesTheVoltagesReadBeforeIt() {
        // Each recording is saved and the next one starts at once.
        val repository = MonitorVolRepository()
        repeat(50) {
            repository.readTip("tip")
            repository.readVol("[$it.5]", 1)
            repository.save()
            repository.start()
        }
        val saved = (0 until 50).map { "$it.5" }
        AppRun.waitFor { File(AppConfig.dir).listFiles()!!.flatMap { it.readLines() }.filter { it != "tip" }.sorted() == saved.sorted() }
    }
}
