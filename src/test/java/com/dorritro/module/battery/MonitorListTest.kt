/*
 * Checks how MonitorReportViewModel turns Room rows into the flat list the monitor screen shows.
 * Records are inserted off the main thread, queryData posts a list, and each item is turned into a
 * string to compare order, month headers and separators in one assertion. A second insert and
 * query then check that the first posted list stays unchanged.
 */
package com.dorritro.module.battery

import com.dorritro.jumpsurge.AppRun
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.lib.core.db.entity.MonitorReportEntity
import com.dorritro.module.battery.BatteryRun.offMain
import com.dorritro.module.battery.activity.monitor.recycler.bean.ReportDate
import com.dorritro.module.battery.activity.monitor.recycler.bean.ReportLine
import com.dorritro.module.battery.activity.monitor.recycler.bean.ReportRecord
import com.dorritro.module.battery.activity.monitor.viewmodel.MonitorReportViewModel
import java.text.SimpleDateFormat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The monitor's list: newest first, a header a month, a line between months, deleted records left out. */
@RunWith(RobolectricTestRunner::class)
class MonitorListTest {

    @Test
    fun recordsAreGroupedByMonth() {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val times = listOf("2022-10-24 15:10", "2022-11-25 15:20", "2022-11-25 15:42", "2022-11-26 09:00")
        offMain {
            times.forEachIndexed { i, time ->
                AppDatabase.getInstance().monitorReportDao().insert(MonitorReportEntity().apply {
                    user_id = UserInfoManager.getUserId()
                    create_time = format.parse(time)!!.time
                    // Only the fourth record (the 11-26 one) gets has_upload 2, and the expected
                    // list leaves it out.
                    has_upload = if (i == 3) 2 else 0
                })
            }
        }
        val model = MonitorReportViewModel()
        model.queryData()
        AppRun.waitFor { model.recordLiveData.value != null }
        // On this data, the type is 1 on the newest record under each header and 0 on the other
        // one.
        assertEquals(listOf("2022-11", "1 11-25 15:42:00", "0 11-25 15:20:00", "line", "2022-10", "1 10-24 15:10:00"),
            model.recordLiveData.value!!.map {
                when (it) {
                    is ReportDate -> it.date
                    is ReportRecord -> "${it.type} ${it.date}"
                    is ReportLine -> "line"
                    else -> it
                }
            })

        // A later load posts a new list and leaves the one shown before as it was.
        val shown = model.recordLiveData.value!!
        offMain {
            AppDatabase.getInstance().monitorReportDao().insert(MonitorReportEntity().apply {
                user_id = UserInfoManager.getUserId()
                create_time = format.parse("2022-12-01 09:00")!!.time
            })
        }
        model.queryData()
        // The new December record adds a header, itself and a line before November, so 6 + 3 = 9.
        AppRun.waitFor { model.recordLiveData.value!!.size == 9 }
        // The list shown before keeps its six entries, so the second load built a new list.
        assertEquals(6, shown.size)
    }
}
