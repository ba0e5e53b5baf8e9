package com.dorritro.lib.core.repository

import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.lib.core.db.entity.ReportEntity
import com.dorritro.lib.core.http.repository.BatteryRepository
import com.dorritro.lib.core.tools.GsonTool
import com.dorritro.lib.core.tools.TimeTool
import com.elvishew.xlog.XLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Keeps the test reports: in Room, and on the server when signed in. */
class ReportRepository {

    /**
     * Stamps [report] as a [type] report of the user and the connected tester (create_time in
     * seconds), stores it and, signed in, uploads it and marks it uploaded with the server's id;
     * a failed upload leaves it pending for the report list's next upload.
     */
    fun saveReport(report: ReportEntity, type: Int, repository: BatteryRepository) {
        report.type = type
        report.user_id = UserInfoManager.getUserId()
        report.device_sn = BaseApplication.instance.bluetoothService?.sn
        report.create_time = System.currentTimeMillis() / 1000
        CoroutineScope(Dispatchers.IO).launch {
            val dao = AppDatabase.getInstance().reportDao()
            report.id = dao.insert(report)
            if (UserInfoManager.isLogin()) try {
                val id = repository.reportUpload(report.device_sn, GsonTool.toJson(report), TimeTool.showDateType(report.create_time * 1000, 5)).data
                dao.updateReport(id, has_upload = 1, time = report.create_time)
            } catch (e: Exception) {
                XLog.w("report upload failed: ${e.message}")
            }
        }
    }
}
