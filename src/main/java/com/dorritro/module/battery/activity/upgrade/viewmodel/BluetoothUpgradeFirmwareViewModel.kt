/*
 * Runs the firmware upgrade for the connected Bluetooth device: it binds the device's SN, asks the
 * repository for the newest package, and posts either "no update", a bind error, or an
 * UpdateInfoBean offering the new version. After upgradeVersion, an already stored zip is reused
 * when its file is still on disk; otherwise a WorkManager download is queued on Wi-Fi only, and a
 * FileEvent with action 200 carrying a file path triggers unzipping. The shared bean collects SN,
 * URL, version, name and path across these steps, so checkVersion must fill it before
 * upgradeVersion runs. Action 1000 on downFirmwareLiveData hands the bean with the unzipped .BIN
 * path onward.
 */
package com.dorritro.module.battery.activity.upgrade.viewmodel

import android.os.Environment
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ZipUtils
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.bean.livedata.FirmwareInfoBean
import com.dorritro.lib.core.bean.livedata.UpdateInfoBean
import com.dorritro.lib.core.bean.livedata.UpdatePackageBean
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.lib.core.db.entity.BTCoreEntity
import com.dorritro.lib.core.db.entity.FileEntity
import com.dorritro.lib.core.http.repository.AppRepository
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.service.FirmwareWorker
import com.dorritro.lib.core.service.bean.FileEvent
import com.dorritro.lib.core.tools.VersionTool
import com.dorritro.lib.core.utils.ByteUtils
import com.dorritro.lms.sdk.LMS
import com.dorritro.module.battery.R
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BluetoothUpgradeFirmwareViewModel : BaseViewModel() {

    companion object {
        private const val SN = "BT012AAG100001"
        private const val SN_PRO = "BT006AAG100001"
        private const val snExist = "BT012AAG100001"
    }

    private val appRepository = AppRepository()
    val downloadTipLiveData: MutableLiveData<UpdatePackageBean> = MutableLiveData()

    val checkVersionLiveData = MutableLiveData<UpdateInfoBean>()
    val downFirmwareLiveData = MutableLiveData<DownFirmwareBean>()

    /**
     * Registration is paired with the unregister in onCleared so the event bus stops delivering
     * to, and holding, a cleared ViewModel.
     */
    init {
        EventBus.getDefault().register(this)
    }

    /**
     * Mutable state shared by every step: checkVersion sets sn, describe, remoteVersion, softCode
     * and fileUrl; getFile and unZip later set fileName and upgradePackagePath.
     */
    var bean: FirmwareInfoBean = FirmwareInfoBean()

    override fun onCleared() {
        super.onCleared()

        EventBus.getDefault().unregister(this)
    }

    /**
     * action values posted here: 400 with a tip when binding fails, 200 when there is nothing to
     * install, 1000 with bean when the package is ready.
     */
    data class DownFirmwareBean(
        val action: Int,
        val msg: String = "",
        val bean:FirmwareInfoBean? = null
    )
    data class BindBean(
        var result:Boolean,
        var tip:String = ""
    )

    /**
     * Blocks the calling thread until the LMS callback fires; the latch both waits for it and
     * makes the callback's writes to bindBean visible after await. Codes 2000 and 15109 count as
     * success, the listed codes map to specific tip strings, and any other code gets the generic
     * tip.
     */
    fun bindDevice():BindBean{
        return runBlocking(Dispatchers.IO) {
            val bindBean = BindBean(false)
            val countDownLatch = CountDownLatch(1)
            LMS.getInstance().bindDevice(bean.sn, BaseApplication.instance.bluetoothService?.deviceCode?:"", "","") { device ->
                when(device.code){
                    2000 ->{
                        bindBean.result = true
                    }
                    15109->{
                        bindBean.result = true
                    }
                    15117 ->{//SN不存在
                        XLog.w("SN不存在")
                        bindBean.tip = Utils.getApp().getString(R.string.http_code_z60127)
                    }
                    60312 ->{
                        bindBean.tip = Utils.getApp().getString(R.string.http_code_z60312)
                    }
                    15118 ->{//SN状态异常
                        XLog.w("SN状态异常")
                        bindBean.tip = Utils.getApp().getString(R.string.http_code_z60127)
                    }
                    else ->{
                        bindBean.tip = Utils.getApp().getString(R.string.http_code_z5000)
                    }
                }
                countDownLatch.countDown()
            }
            countDownLatch.await()
            bindBean
        }
    }

    /**
     * Any step that finds no usable package posts action 200, so observers always get exactly one
     * outcome unless a repository call throws or a !! fails.
     */
    fun checkVersion(){

        launchUI {
            // The SN falls back to an empty string when no Bluetooth service is present, and
            // binding still runs with that value.
            bean.sn = BaseApplication.instance.bluetoothService?.sn ?: ""
            val bindBean = async(Dispatchers.IO){
                bindDevice()
            }.await()
            if(!bindBean.result){
                XLog.w("设备绑定失败: ${bindBean.tip}")
                downFirmwareLiveData.postValue(DownFirmwareBean(400,bindBean.tip))
                return@launchUI
            }

            val response = appRepository.getPackageSnList(bean.sn)
            // Only the first record is used; an empty list or a missing maxVersion ends the check
            // as "no update".
            if(response.data!!.records.isEmpty() || response.data!!.records[0].maxVersion == null){
                downFirmwareLiveData.postValue(DownFirmwareBean(200))
                return@launchUI
            }

            val record = response.data!!.records[0]
            val packageId = record.maxVersionSoftId
            bean.describe = record.softName
            bean.remoteVersion = record.maxVersion?:""
            bean.softCode = record.softCode

            val respDescribe = appRepository.getPackageDescribe(packageId)

            val explainList = respDescribe.data!!.otherExplain
            // If several explain items have valueType 3, the last one wins and replaces the
            // softName set above.
            if(explainList.isNotEmpty()){
                for(item in explainList){
                    if(item.valueType == 3){
                        bean.describe = item.textDescription
                    }
                }
            }

            val resp = appRepository.getPackageInfo(bean.sn,packageId)
            bean.fileUrl = resp.data?.url ?: ""

            delay(500)
            // fileUrl was already set to an empty string in this case, so a later upgradeVersion
            // would query and download with that value.
            if(resp.data == null){
                downFirmwareLiveData.postValue(DownFirmwareBean(200))
            }else{
                val version = BaseApplication.instance.bluetoothService?.versionName?: ""
                val curVersion = VersionTool.getVersion(version)
                val newVersion = VersionTool.getVersion( bean.remoteVersion)
                // The remote and device versions are normalized by VersionTool before comparing;
                // only a true result offers the update, equal or older remote versions end as
                // action 200.
                val isNewVersion = VersionTool.checkNewVersion(newVersion, curVersion)
                if(isNewVersion){
                    checkVersionLiveData.postValue(UpdateInfoBean(true,  bean.softCode, bean.describe, newVersion, curVersion))
                }else{
                    downFirmwareLiveData.postValue(DownFirmwareBean(200))
                }
            }
        }
    }

    fun upgradeVersion() {
        viewModelScope.launch(Dispatchers.IO) {
            getFile()
        }
    }

    /**
     * Uses the already downloaded package when present, otherwise downloads it.
     */
    private suspend fun getFile() {
        val fileEntity = queryFile(bean.fileUrl)
        // A database row alone is not enough: the zip must still exist on disk, otherwise it is
        // fetched again.
        if(fileEntity == null || !File(fileEntity.path).exists()){
            if(NetworkUtils.isWifiConnected()){
                downloadFile()
            }else{
                // Without Wi-Fi nothing is downloaded; code 1001 tells the UI to prompt instead.
                downloadTipLiveData.postValue(
                    UpdatePackageBean(
                        1001,
                        0
                    )
                )
            }
        }else{
            Log.w("123", "文件已存在,不用下载 $fileEntity")
            val btCoreFile = queryBtCore(bean.fileUrl)
            // No unzipped-file record for this URL means the zip was stored but never extracted,
            // so it is extracted now.
            if(btCoreFile == null){
                if(!unZip(fileEntity.path,VersionTool.getVersion( bean.remoteVersion))) {
                    XLog.w("解压文件错误")
                    ToastUtils.showShort(R.string.setting_firmware_update_updating_error)
                    checkVersionLiveData.postValue(UpdateInfoBean(false,  "null", bean.fileUrl, "1.0", "1.0"))
                }else{
                    // unZip waits for its database insert before returning, so this query already
                    // sees the new record.
                    val btCoreFile2 = queryBtCore(bean.fileUrl)
                    Log.w("123", "解压固件包，继续升级:$btCoreFile2")
                    update()
                }
            }else{
                Log.w("123", "btCoreFile $btCoreFile")
                bean.fileName = btCoreFile.name
                bean.upgradePackagePath = btCoreFile.path
                update()
            }

        }
    }

    fun downloadFile(){
        // The timestamp makes each download name distinct, e.g. JS20001700000000000.zip.
        val fileName = "JS2000${System.currentTimeMillis()}.zip"
        Log.w("123", "下载文件" )
        var data = Data.Builder().putString(
            "url",
            bean.fileUrl
        ).putString(
            "file_name",
            fileName
        ).build()
        var firmwareWorker = OneTimeWorkRequest.Builder(FirmwareWorker::class.java).setInputData(
            data
        ).build()
        // With KEEP, a request under the name "firmware" is dropped while an earlier one is still
        // pending or running, so repeated taps queue only one download.
        WorkManager.getInstance(BaseApplication.instance.baseContext).beginUniqueWork(
            "firmware",
            ExistingWorkPolicy.KEEP,
            firmwareWorker
        ).enqueue()
    }

    private suspend fun queryFile(url:String):FileEntity?{
        // When several rows match the URL, the last one returned by the DAO is used.
        return AppDatabase.getInstance().fileDao().queryByUrl(url).let {
            if(it.isNotEmpty()){
                it.last()
            }else{
                null
            }
        }
    }
    private suspend fun queryBtCore(fileId:String):BTCoreEntity?{
        return AppDatabase.getInstance().btCoreDao().queryByFileId(fileId).let {
            if(it.isNotEmpty()){
                it.last()
            }else{
                null
            }
        }
    }


    /**
     * Extracts into a folder named softCode followed by remoteVersion, e.g. softCode "A1" and
     * remoteVersion "2.0" give .../JS2000/A12.0. Only the first entry ending in .BIN (any case) is
     * taken; it is recorded in bean and in the database, and true is returned. Any other outcome
     * returns false.
     */
    private fun unZip(filePath:String,version:String): Boolean{
        // runBlocking does not finish until the launched insert below completes, so the record
        // exists once this returns.
        return runBlocking{
            val unZipPath = BaseApplication.instance.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.absolutePath+ File.separator  + "JS2000" + File.separator + "${bean.softCode}${bean.remoteVersion}"
            val file = File(filePath)
            if (file.isFile) {
                try {
                    ZipUtils.unzipFile(filePath, unZipPath)
                } catch (e: Exception) {
                    XLog.e("解压文件异常: ${e.message}")
                    return@runBlocking false
                }

                val unZipDir = File(unZipPath)
                if (unZipDir.isDirectory) {
                    val files = unZipDir.listFiles()
                    if(files.isEmpty()){
                        XLog.w("解压后无文件,目标文件" + filePath)
                    }else{
                        for(unzipped in files){
                            Log.w("123", "解压文件" + unzipped.name)
                            if(unzipped.name.uppercase().endsWith(".BIN")){
                                val list = unzipped.name.split(".")
                                // Strips the last extension: "core.v1.bin" splits into three
                                // parts, suffix "bin", leaving "core.v1".
                                val fileName = if(list.isNotEmpty()){
                                    val suffix = unzipped.name.split(".")[list.size -1]
                                    unzipped.name.replace(".$suffix","")
                                }else{
                                    unzipped.name
                                }
                                bean.fileName = fileName
                                bean.upgradePackagePath = unzipped.absolutePath

                                launch(Dispatchers.IO) {
                                    //存在本地Entity
                                    val btCoreEntity =  BTCoreEntity()
                                    btCoreEntity.name = bean.fileName
                                    // The record is keyed by the package URL, matching what
                                    // queryBtCore looks up in getFile.
                                    btCoreEntity.fileId = bean.fileUrl
                                    btCoreEntity.path = unzipped.absolutePath
                                    btCoreEntity.version = version
                                    // The MD5 of the extracted .BIN file is stored as a hex string
                                    // with the record.
                                    val fileMd5 = FileUtils.getFileMD5(unzipped)
                                    btCoreEntity.md5 = ByteUtils.toHexMd5String(fileMd5)
                                    btCoreEntity.createTime = System.currentTimeMillis()
                                    AppDatabase.getInstance().btCoreDao().insert(
                                        btCoreEntity
                                    )
                                }

                                return@runBlocking true
                            }
                        }
                    }
                }

                return@runBlocking false
            } else {
                // Reached when the given path is missing or is a directory, i.e. the downloaded
                // file cannot be read.
                tip.postValue("download file error")
                return@runBlocking false
            }
        }
    }
    private fun copy(filePath: String,version:String) {
        viewModelScope.launch(Dispatchers.IO) {
            // unZip blocks, so it runs on the IO dispatcher; failure reports code 400 on the
            // download tip like a failed download.
            if (unZip(filePath, version)) update() else downloadTipLiveData.postValue(UpdatePackageBean(400, 0))
        }
    }
    /**
     * Runs on the main thread; 102 only logs progress, 200 hands the file path to copy, 400
     * reports an error, and any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun fileEvent(event: FileEvent) {
        when (event.action) {
            102 -> {
                XLog.w("下载进度: ${event.percent}")
            }
            200 -> {
                copy(event.filePath,VersionTool.getVersion( bean.remoteVersion))
                Log.w("123", "文件下载完成 ${event.filePath}")
            }
            400->{
                XLog.w("固件下载错误: $event")
                downloadTipLiveData.postValue(
                    UpdatePackageBean(
                        400,
                        0
                    )
                )
            }
        }
    }

    /**
     * Posts the whole shared bean, so the receiver reads fileName and upgradePackagePath as last
     * set by getFile or unZip.
     */
    private fun update(){
        downFirmwareLiveData.postValue(DownFirmwareBean(1000,bean =  bean))
    }
}
