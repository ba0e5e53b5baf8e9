/*
 * Loads a user's battery test reports for the report screen, from the server when logged in and
 * from the local database otherwise. queryReportInit first uploads locally stored reports not yet
 * sent, then queries, so the server list can include them. Results reach observers through
 * reportResultLiveData, and deletion outcomes through resultLiveData as 200 or 300.
 */
package com.dorritro.module.battery.activity.report

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.bean.response.ResponseReportData
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.lib.core.db.entity.ReportEntity
import com.dorritro.lib.core.http.repository.BatteryRepository
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.tools.GsonTool
import com.dorritro.lib.core.tools.TimeTool
import com.dorritro.lib.core.utils.SingleLiveEvent
import com.dorritro.lms.sdk.LMS
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.HashMap

class ReportViewModel : BaseViewModel() {

    val repository = BatteryRepository()

    /**
     * 删除后结果返回
     */
    val resultLiveData = SingleLiveEvent<Int>()

    /**
     * 请求结果
     */
    val reportResultLiveData = SingleLiveEvent<List<ReportEntity>>()

    fun queryReportInit(page: Int, pageSize: Int){
        viewModelScope.launch(Dispatchers.IO) {
            if (UserInfoManager.isLogin()){
                // Awaiting the upload before queryReport means the server page is requested only
                // after pending local reports have been sent or have failed.
                val task = async { uploadTask() }
                task.await()
            }
            queryReport(page, pageSize)
        }
    }

    /**
     * 联网
     */
    private suspend fun httpData(page: Int, pageSize: Int): List<ReportEntity>{
        // Any failure, including null response data, yields an empty list, so observers still
        // receive a page.
        return try {
            val reportRsp = repository.reportQuery(page = page, pageSize = pageSize)
            val list = dataToBean(reportRsp.data!!.records)
            delay(500)
            list
        }catch (e: Exception){
            XLog.w("获取报告数据失败: ${e.message}")
            ArrayList()
        }
    }


    /**
     * 本地数据库获取
     */
    private suspend fun localData(): List<ReportEntity>{
        val localList = AppDatabase.getInstance().reportDao().getByUserIdShow(UserInfoManager.getUserId())
        delay(500)
        return localList
    }


    fun queryReport(page: Int, pageSize: Int) {
        if (UserInfoManager.isLogin()) {
            launchUI {
                val list = httpData(page, pageSize)
                reportResultLiveData.postValue(list)
            }
        }else{
            // Logged-out users only have a single local page, so later pages post nothing and
            // observers receive no update.
            if (page > 1){
                return
            }
            //本地显示
            viewModelScope.launch(Dispatchers.IO) {
                val localList = localData()
                reportResultLiveData.postValue(localList)
            }
        }
    }

    fun deleteReport(list: HashMap<Long, ReportEntity>) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val reportDao = AppDatabase.getInstance().reportDao()
                // Logged-out deletion marks rows by local id; logged-in deletion removes each
                // report on the server and then marks it locally by test_report_id.
                if (!UserInfoManager.isLogin()) {
                    //未登录删除
                    list.forEach { (_, value) ->
                        reportDao.updateReportForIdDelete(value.id)
                    }
                } else {
                    list.forEach { (_, value) ->
                        repository.reportDelete(value.test_report_id)
                        reportDao.updateReportForDelete(value.test_report_id)
                    }
                }
                Log.w("123", "删除成功:${Thread.currentThread().name}")
                delay(1000)
                // If one entry throws, entries processed before it stay deleted and the catch
                // below posts 300.
                resultLiveData.postValue(200)
            } catch (e: Exception) {
                Log.w("123", "删除错误:${e.message}")
                resultLiveData.postValue(300)
            }
        }
    }

    /**
     * 解析接口请求的json数据
     */
    private fun dataToBean(data: ArrayList<ResponseReportData?>): List<ReportEntity> {
        val dataList = ArrayList<ReportEntity>()
        data.forEach {
            // A null record throws here; httpData catches it, so one null record empties the whole
            // page.
            it!!
            val bean = GsonTool.fromJson<ReportEntity>(it.testInfo)
            bean?.test_report_id = it.testReportId
            bean?.has_upload = 1
            // Records whose testInfo fails to parse give a null bean and are skipped.
            bean?.let { it1 -> dataList.add(it1) }
        }
        return dataList
    }


    /**
     * 上传本地未上传的数据
     */
    private suspend fun uploadTask() {
        try {
            val reportDao = AppDatabase.getInstance().reportDao()
            val localUserInfo = LMS.getInstance().localUserInfo
            // Selects this LMS user's rows with has_upload 0, keyed by dorritroId rather than the
            // id used by localData.
            val localList = reportDao.queryByHasUpload(userIdentity = localUserInfo.dorritroId, has_upload = 0)
            if (localList.isNotEmpty()) {
                XLog.w("有${localList.size}条报告数据待上传")
            }
            localList.forEach { data ->
                val deviceSn = data.device_sn
                val testJson = GsonTool.toJson(data)
                // create_time is held in seconds, so it is scaled to milliseconds before
                // formatting; 1000 seconds becomes 1000000 ms.
                val time = TimeTool.showDateType(data.create_time * 1000, 5)
                val httpResponse = repository.reportUpload(deviceSn, testJson, time)
                // The id returned by the server is stored with has_upload 1, matching the row by
                // create_time; a failure stops the remaining uploads, while earlier ones stay
                // marked.
                reportDao.updateReport(httpResponse.data!!, has_upload = 1, time = data.create_time)
            }
        } catch (e: Exception) {
            Log.w("123", "报告上传失败:${e.message}")
        }
    }


}
