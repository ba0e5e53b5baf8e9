/*
 * Downloads a file named by the worker's input data into the app's external Downloads folder, and
 * posts its progress and outcome as FileEvent codes on EventBus: 101 at start, 102 for progress,
 * 400 on failure and 200 on success. doWork starts a coroutine that runs initWork, then
 * downloadApk, then downloadResult, and blocks on lifeCountDown until downloadResult releases it.
 * downloadApk starts the HTTP flow on a second coroutine. downloadResult then blocks on
 * downloadCount until that flow's catch or collect sets downStatus and counts down. A successful
 * download is also saved as a FileEntity in the database.
 */
package com.dorritro.lib.core.service

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.blankj.utilcode.util.FileUtils
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.lib.core.db.entity.FileEntity
import com.dorritro.lib.core.service.bean.FileEvent
import com.dorritro.lib.core.utils.ByteUtils
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import rxhttp.toFlow
import rxhttp.wrapper.param.RxAhhHttp

@SuppressLint("RestrictedApi")
class FirmwareWorker(val context: Context,
                     params: WorkerParameters) : Worker(context, params) {

    companion object {
        private const val TAG = "apk_download"
    }

    /**查询的任务*/
    private var searchJob: Job? = null

    /**下载地址*/
    private var downloadUrl: String = ""

    /**apk名称*/
    private var apkName: String = ""

    private var apkDir = ""
    /**
     * Set to 200 when the flow completes and to 400 when it fails; any other value makes
     * downloadResult delete the file.
     */
    internal var downStatus = 0

    // 只需要阻塞一次
    internal var downloadCount = CountDownLatch(1)
    /**
     * Counted down only at the end of downloadResult, which lets doWork go on to destroy and
     * return.
     */
    private val lifeCountDown = CountDownLatch(1)


    override fun doWork(): Result {
        create()
        searchJob = CoroutineScope(Dispatchers.IO).launch {
            //开始下载我们使用异步的
            delay(300)
            initWork()
            // 保持任务存活，直到被取消
            while (true) {
                delay(100)
            }
        }
        // Blocks the worker thread so the work stays running until the download has ended.
        lifeCountDown.await()
        destroy()
        // Returned whether the download succeeded or failed; listeners learn the outcome only from
        // the posted events.
        return Result.success()
    }

    private fun destroy() {
        //取消查询任务
        if (searchJob != null && searchJob!!.isActive) {
            searchJob!!.cancel()
            searchJob = null
        }
    }

    /**
     * 初始化业务逻辑
     */
    private fun initWork() {
        downloadUrl = inputData.getString("url") ?: ""
        // The URL falls back to an empty string, but the file name has no fallback, so a missing
        // value throws here.
        apkName = inputData.getString("file_name")!!
        downloadApk(downloadUrl, apkName)
    }

    /**
     * 执行下载apk
     */
    private fun downloadApk(downloadUrl: String, fileName: String) {
        XLog.w("启动任务下载 url: $downloadUrl, name: $fileName")
        EventBus.getDefault().post(FileEvent(101, downloadUrl))
        val externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        apkDir = externalFilesDir!!.absoluteFile.toString()
        val file = File(apkDir, fileName)
        val filePath: String = file.absolutePath
        // Any earlier file with this name is removed, so the append-mode download below starts
        // from an empty file.
        if (file.exists()) {
            file.delete()
        }
        CoroutineScope(Dispatchers.IO).launch {
            RxAhhHttp.get(downloadUrl)
                .toFlow(filePath, append = true) { p ->
                    //下载进度回调
                    XLog.w("下载进度: $p")
                    EventBus.getDefault().post(FileEvent(102, downloadUrl, percent = p.progress))
                }
                .catch {
                    //下载异常回调
                    XLog.w("下载失败: ${it.message}")
                    downStatus = 400
                    EventBus.getDefault().post(FileEvent(400, downloadUrl))
                    downloadCount.countDown()
                }.collect {
                    //下载完毕且成功时回调
                    XLog.w("下载完成: $it")
                    // 文件下载完成保存记录到数据库
                    val downFile = File(filePath)
                    // The record is written on its own coroutine, so downStatus and the latch are
                    // set without waiting for the insert.
                    CoroutineScope(Dispatchers.IO).launch {
                        val fileEntity = FileEntity().apply {
                            name = fileName
                            // The MD5 bytes are written as hex with colons between them.
                            md5 = ByteUtils.toHexString(FileUtils.getFileMD5(downFile), ":")
                            path = filePath
                            url = downloadUrl
                            createTime = System.currentTimeMillis()
                        }
                        val appDatabase = AppDatabase.getInstance(BaseApplication.instance.baseContext)
                        appDatabase.fileDao().insert(fileEntity)
                    }
                    downStatus = 200
                    downloadCount.countDown()
                }

        }
        // Runs on the calling coroutine and blocks it until the launched download counts down
        // downloadCount.
        downloadResult(fileName, downloadUrl)
    }

    /**
     * 等待下载结果
     */
    private fun downloadResult(fileName: String, url: String) {
        downloadCount.await()
        // Builds the same path that downloadApk wrote to, from apkDir and the file name.
        val filePath: String = apkDir + "/" + fileName
        XLog.w("文件下载结束: $filePath")
        if (downStatus == 200) {
            EventBus.getDefault().post(FileEvent(200, url, filePath))
        } else {
            XLog.e("下载错误，删除apk")
            FileUtils.delete(filePath)
        }
        lifeCountDown.countDown()
    }

    // 初始化操作
    private fun create() {

    }

    // 查询下载数据库文件
    private fun queryFile(url: String): FileEntity? {
        val appDatabase = AppDatabase.getInstance(BaseApplication.instance.baseContext)
        val list = appDatabase.fileDao().queryByUrl(url)
        return if (list.isNotEmpty()) {
            // When several records share the URL, the last one in the query result is used; an
            // empty list gives null.
            list.last()
        } else {
            null
        }
    }

}
