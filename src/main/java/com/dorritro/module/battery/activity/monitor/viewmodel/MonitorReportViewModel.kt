/*
 * Loads the current user's monitor reports from the database on an IO coroutine and groups them by
 * month into one flat list of rows for a list screen, published through recordLiveData. The rows
 * are ReportDate headers, ReportRecord entries and ReportLine dividers. Saving or deleting a
 * report writes to the database and then calls queryData again, so every change re-runs the whole
 * query and the grouping. dbToList rebuilds the shared items list while holding the view model's
 * lock, and a copy is posted.
 */
package com.dorritro.module.battery.activity.monitor.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.lib.core.db.entity.MonitorReportEntity
import com.dorritro.lib.core.tools.TimeTool
import com.dorritro.module.battery.activity.monitor.recycler.bean.ReportDate
import com.dorritro.module.battery.activity.monitor.recycler.bean.ReportLine
import com.dorritro.module.battery.activity.monitor.recycler.bean.ReportRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class MonitorReportViewModel : ViewModel() {

    /**
     * Rows in display order, mixing ReportDate, ReportRecord and ReportLine, which is why the
     * element type is Any.
     */
    private val items = mutableListOf<Any>()

    /**
     * 是否使用模拟数据.
     */
    private var isMock = false

    /**
     * Values are always set with postValue, so callers on IO threads can update it.
     */
    val recordLiveData = MutableLiveData<List<Any>>()

    /**
     * 查询数据
     */
    fun queryData() {
        //临时测试效果
        if (isMock) {
            queryMockData()
        } else {
            queryDbData()
        }
    }

    /**
     * 查询所有数据
     */
    private fun queryDbData() {
        // The grouping keeps rows in the DAO's order and starts a new header whenever the month
        // changes, so it relies on the query returning each month's rows next to each other.
        viewModelScope.launch(Dispatchers.IO) {
            val list = AppDatabase.getInstance().monitorReportDao().getByUserTime(UserInfoManager.getUserId())
            val deferred = async {
                dbToList(list)
            }
            deferred.await()
            // Posts only after the grouping has finished. An empty query posts an empty list. A
            // copy is posted, taken under the lock dbToList holds, so a later refresh rebuilding
            // items leaves the list the UI holds as it was.
            recordLiveData.postValue(synchronized(this@MonitorReportViewModel) { items.toList() })
        }
    }

    /**
     * 临时数据
     */
    private fun queryMockData() {
        viewModelScope.launch {
            // Appends fixed sample rows to the shared list and posts that same list object rather
            // than a copy.
            items.add(ReportDate(date = "2022-11"))
            items.add(ReportRecord(bean = MonitorReportEntity(), date = "11-25 15:42:29"))
            items.add(ReportRecord(bean = MonitorReportEntity(), date = "11-25 15:30:13"))
            items.add(ReportRecord(bean = MonitorReportEntity(), date = "11-25 15:20:01"))
            items.add(ReportLine())

            items.add(ReportDate(date = "2022-10"))
            items.add(ReportRecord(bean = MonitorReportEntity(), date = "10-24 15:42:03"))
            items.add(ReportRecord(bean = MonitorReportEntity(), date = "10-24 15:31:02"))
            items.add(ReportRecord(bean = MonitorReportEntity(), date = "10-24 15:21:01"))
            items.add(ReportRecord(bean = MonitorReportEntity(), date = "10-24 15:10:00"))
            items.add(ReportLine())

            recordLiveData.postValue(items)
        }
    }

    /**
     * 查询空数据
     */
    fun queryEmptyData() {
        // Posts an empty list without clearing items.
        viewModelScope.launch {
            recordLiveData.postValue(emptyList())
        }
    }

    /**
     * 添加一条数据
     */
    fun addReportData(report: MonitorReportEntity) {
        saveReport(report)
    }

    /**
     * 保存报告
     */
    private fun saveReport(report: MonitorReportEntity) {
        // Fills in owner, device and timestamp before the insert; dbToList groups by create_time.
        viewModelScope.launch(Dispatchers.IO) {
            report.user_id = UserInfoManager.getUserId()
            report.type = 4
            report.device_type = BaseApplication.instance.selectService
            // Falls back to an empty serial when no Bluetooth service is present.
            report.device_sn = BaseApplication.instance.bluetoothService?.sn ?: ""
            report.create_time = System.currentTimeMillis()

            AppDatabase.getInstance().monitorReportDao().insert(report)
            XLog.i("读取到一条启动结果: $report")
            // Runs only after the insert returns, so the reloaded list includes the new report.
            queryData()
        }
    }

    /**
     * 删除报告
     */
    fun deleteReport(bean: MonitorReportEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                XLog.w("删除报告: $bean")
                // If the delete throws, the refresh is skipped and only the error is logged.
                AppDatabase.getInstance().monitorReportDao().deleteById(bean.id)
                queryData()
            } catch (e: Exception) {
                XLog.e("删除报告失败: " + e.message)
            }
        }
    }

    /**
     * 转换数据
     */
    @Synchronized
    private fun dbToList(ls: List<MonitorReportEntity>) {
        runBlocking {
            // Rebuilds the shared list in place, one query at a time; queryDbData posts a copy of
            // it.
            this@MonitorReportViewModel.items.clear()
            var items = this@MonitorReportViewModel.items
            var monthLast: String? = null
            // Example: reports dated 11-25, 11-24 and 10-24 give a November header, Record(1),
            // Record(0), a divider, an October header and Record(1).
            ls.forEach {
                var month = TimeTool.getMonth(it.create_time)
                //月份不同，需要插入月份数据
                if (monthLast != month) {
                    //不是第一个月份时，先插入分割线
                    if (monthLast != null) items.add(ReportLine())
                    items.add(ReportDate(date = TimeTool.getYearMonth(it.create_time)))
                    //同月份的第一条数据调整上边距
                    items.add(
                        ReportRecord(
                            1,
                            it,
                            TimeTool.getMonthDate(it.create_time)
                        )
                    )
                } else {
                    // Later rows of the same month pass 0, leaving the top margin adjustment to
                    // the month's first row.
                    items.add(ReportRecord(0, it, TimeTool.getMonthDate(it.create_time)))
                }
                monthLast = month
            }
        }
    }
}
