/*
 * Runs a Bluetooth cranking test and publishes voltages, failure tips and a finished ReportEntity
 * through LiveData. Commands go out as SendMsgEvent posts, and replies come back through EventBus
 * into coreReceiveMsg, keyed by bytes 6 and 7. While the shared ACTION_STAT is in the test state,
 * voltage batches are passed to volTool. Its listener fills bean and clears the analyze flag. That
 * ends the read loop in coreReadVol and the wait in coreTestSo, which then turns bean into a
 * result or a tip. The expected call order is startFirst, then startReadVol, then startTest.
 */
package com.dorritro.module.battery.activity.cranking

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.TimeUtils
import com.elvishew.xlog.XLog
import com.dorritro.jumpsurge.jni.btmobile.ReadTool
import com.dorritro.jumpsurge.jni.btmobile.VolTool
import com.dorritro.lib.core.bean.event.BluetoothReqEvent
import com.dorritro.lib.core.bean.event.BluetoothRespEvent
import com.dorritro.lib.core.bean.event.CBGetCanSendCmdStatus
import com.dorritro.lib.core.bean.event.CBQueryCanSendCmdStatus
import com.dorritro.lib.core.bean.event.SendMsgEvent
import com.dorritro.lib.core.bluetooth.bean.CrankingBean
import com.dorritro.lib.core.bluetooth.core.BTCoreCheckCmd
import com.dorritro.lib.core.bluetooth.core.BTCoreCmd
import com.dorritro.lib.core.bluetooth.core.CoreErrorStatus
import com.dorritro.lib.core.bluetooth.event.BluetoothMsgEvent
import com.dorritro.lib.core.db.entity.ReportEntity
import com.dorritro.lib.core.http.repository.BatteryRepository
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.repository.ReportRepository
import com.dorritro.lib.core.tools.ToastTools
import com.dorritro.lib.core.utils.ByteUtils.toHexString
import com.dorritro.module.battery.bean.BatteryTestTip
import com.dorritro.module.battery.activity.monitor.repository.MonitorVolRepository as VolRepository
import com.dorritro.module.battery.tools.BatteryStatus
import java.io.IOException
import java.util.Date
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CrankingDemoViewModel: BaseViewModel() {
    private val repository = BatteryRepository()
    private val reportRepository = ReportRepository()//测试解析结果数据

    /**
     * Created lazily on first use; collects the raw voltage batches and test tips, and save() is
     * called after every test wait, whether it timed out or not.
     */
    private val volRepository by lazy { VolRepository() }
    /**
     * Set only by getCanSendCmd; coreFirstTest keeps asking for it until it becomes true.
     */
    private var canSendCmd = false
    val volTool by lazy { VolTool() }
    private var volTask: Job? = null
    //解析结果存储的livedata
    val resultLiveData = MutableLiveData<ReportEntity>()
    //测试失败提示存储的livedata
    val tipLiveData = MutableLiveData<BatteryTestTip>()
    //实时电压
    val volLiveData = MutableLiveData<Float>()
    //实时电压float
    var currVol = 0f
    /**
     * When true, coreReadVol sends no commands and coreTest runs coreTestDemo, which feeds volTool
     * from ReadTool instead of Bluetooth replies.
     */
    private var isDemo = false//是否使用模拟数据
    init {
        // Registered here and unregistered in onCleared, so the subscriber methods below run on
        // the main thread for this instance's whole lifetime.
        EventBus.getDefault().register(this)
        // The listener copies the analysis into bean. Its final setVolAnalyze(false) is what ends
        // the read loop in coreReadVol and the wait loop in coreTestSo.
        volTool.listener { result ->
            bean.type = result.type
            bean.minVol = result.volMin
            bean.startVol = result.volStart
            // Scales the sample count by 4, matching the 4 ms interval logged for ED 04; for
            // example, a count of 150 gives 600.
            bean.startTime = result.crankingTimeCount * 4
            bean.startIndex = result.secondIndex

            val volumes = result.volData.toList()
            // Keeps the last index whose value equals volMin; for [12.1, 9.5, 10.0, 9.5] with
            // volMin 9.5, minIndex ends as 3.
            for (i in volumes.indices) {
                if (result.volMin == volumes[i]) {
                    bean.minIndex = i
                }
            }
            // Stored as List.toString(), for example "[12.1, 9.5]". A non-blank value is later
            // treated as proof that the listener ran.
            bean.vols = volumes.toString()
            setVolAnalyze(false)
        }

    }

    /**
     * Stops the read loop and the running job before unregistering, so no further replies are
     * handled after the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        cancelVolJob()
        setVolAnalyze(false)
        EventBus.getDefault().unregister(this)
    }

    /**
     * 保存report
     */
    fun saveReport(data: ReportEntity) {
        // Forwards the entity together with the HTTP repository; the 2 is passed through
        // unchanged.
        reportRepository.saveReport(data,
            2, repository)
    }

    /**
     * startFirst sets this back to true; while it is false, receiveMsg drops every reply.
     */
    var canReceiveMsg = true //是否接收蓝牙消息
    /**
     * One bean is reused across runs and is never reset in this class; each listener callback
     * overwrites its fields.
     */
    private val bean = CrankingBean()


    /**
     * 开启启动测试-准备
     */
    fun startFirst(){
        // Re-enables reply handling and posts BluetoothReqEvent(1) before the preparation
        // coroutine starts sending.
        canReceiveMsg = true
        // 停止蓝牙收发
        EventBus.getDefault().post(BluetoothReqEvent(1))
        coreFirstTest()
    }

    /**
     * 开启新线程，实时读取电压
     */
    fun startReadVol() {
        // Starts the loop whose flag coreTestSo later waits on, so this runs before startTest.
        coreReadVol()
    }

    /**
     * 启动测试-解析
     */
    fun startTest() {
        coreTest()
    }
    /**
     * 取消电压监听任务
     */
    fun cancelReadVol() {
        cancelVolJob()
    }

    /**
     * 收到bt返回的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(IOException::class)
    fun receiveMsg(event: BluetoothMsgEvent) {
        if (!canReceiveMsg) {//点击了测试中断不接收
            return
        }
        coreReceiveMsg(event.msg)
    }

    /**
     * 拿到可发送标识
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getCanSendCmd(event: CBGetCanSendCmdStatus) {
        // Unblocks the polling loop in coreFirstTest once the status reports true.
        canSendCmd = event.canSendCmdStatus
    }

    /**
     * 超时msg回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bluetoothRespCmd(event: BluetoothRespEvent) {
        // Only action 1 is handled; it ends the test with tip 1003 and stops the current job.
        if (event.action == 1) {
            tipLiveData.postValue(BatteryTestTip(1003, "还未收到消息,超时发送,测试终止"))
            //终止蓝牙发送接收
            EventBus.getDefault().post(BluetoothReqEvent(1))
            cancelJob()
        }
    }

    /**
     * 发送命令
     * @param bytes ByteArray
     */
    private suspend fun sendCmd(bytes: ByteArray, timeOut: Long = 5000L, count: Int = 3, sendCmdDelay: Long = 50L) {
        //发送
        setMsgFlag(1)
        // The defaults give each command a 5000 ms timeout and a count of 3. The flag set to 1
        // just before is cleared to 0 by coreReceiveMsg after a successful reply.
        EventBus.getDefault().post(SendMsgEvent(bytes, timeOut, count))
        //延时
        delay(sendCmdDelay)
    }

    fun getBean():CrankingBean{
        return bean
    }

    /**
     * 蓝牙返回的msg解析
     * @param data ByteArray
     */
    @Throws(IOException::class)
    private fun coreReceiveMsg(data: ByteArray) {
        //取指令位，判断是哪个指令下的标识
        when (val typeCmd = byteArrayOf(data[6], data[7]).toHexString()) {
            //钳位测试、实时电压、延时读取电压
            "FE 02", "FE 03", "DE 03", "ED 04" -> {
                val result = when (typeCmd) {
                    "FE 02" -> { //钳位测试
                        BTCoreCheckCmd.checkClamp(data)
                    }
                    "FE 03" -> { //实时电压、连续读取多个电压
                        // The same FE 03 reply is read as one voltage or as a batch, depending on
                        // ACTION_STAT, which the senders set before sending.
                        if (ACTION_STAT == ACTION_STAT_VOL) {//当前实时读取电压状态，记录实时电压
                            currVol = BTCoreCheckCmd.checkReadVol(data)
                        } else if (ACTION_STAT == ACTION_STAT_TEST) {//当前为启动测试状态，记录返回电压
                            //多个电压
                            val vols = BTCoreCheckCmd.checkReadMoreVol(data)
                            XLog.i("连续读取多个电压: " + vols.joinToString())
                            volTool.putVols(1, vols)
                            // The batch is also recorded as text together with its size, then
                            // written out by volRepository.save() after the test wait.
                            volRepository.readVol(vols.asList().toString(), vols.size)
                        }
                        true
                    }
                    "DE 03" -> {
                        true
                    }
                    "ED 04" -> { //延时读取电压（启动测试 设置）
                        // A failed check shows a toast, still logs the start tip, and then falls
                        // into the failure path below.
                        val checkDelayVol = BTCoreCheckCmd.checkDelayVol(data)
                        if (!checkDelayVol) {
                            ToastTools.showShort("设置间隔出错")
                        }
                        val time = TimeUtils.date2String(Date())
                        volRepository.readTip("启动测试, 时间: ${time}, 采数间隔: 4ms")
                        checkDelayVol
                    }
                    else -> {
                        false
                    }
                }

                // Any false result posts a tip, posts BluetoothReqEvent(1) and cancels the job;
                // setMsgFlag(0) is skipped in that case.
                if (!result) { //测试状态异常，终止执行
                    val errorStatus = data[8].toInt()
                    val errorTip = CoreErrorStatus().errorTip(data)
                    val typeCmd = byteArrayOf(data[6], data[7]).toHexString()
                    XLog.w("测试异常，终止执行 typeCmd:[" + typeCmd + "], errorStatus:" + errorStatus + ", " + errorTip)
                    //钳位测试异常特殊处理
                    if (typeCmd == "FE 02") {
                        tipLiveData.postValue(BatteryTestTip(1002, errorTip))
                    } else {
                        // Byte 8 equal to 10 maps to code 4004; every other error byte maps to
                        // 4005. Clamp failures always use 1002.
                        val statusCode = if (data[8] == 10.toByte()) {
                            4004
                        } else {
                            4005
                        }
                        tipLiveData.postValue(BatteryTestTip(statusCode, errorTip))
                    }
                    //终止蓝牙发送接收
                    EventBus.getDefault().post(BluetoothReqEvent(1))
                    cancelJob()
                    return
                }

                //移除超时判断
                setMsgFlag(0)
            }
        }
    }

    /**
     * 启动测试-准备
     */
    private fun coreFirstTest() {
        XLog.w("开始启动测试准备")
        //输入下一次指令
        setMsgTask(viewModelScope.launch(Dispatchers.IO) {
            // Polls every 300 ms, posting a status query each time, and has no upper limit on how
            // long it waits.
            while (!canSendCmd ) {  //等待可发送命令
                EventBus.getDefault().post(CBQueryCanSendCmdStatus(1))
                delay(300)
            }

            //钳位命令
            sendCmd(BTCoreCmd.checkClampCmd())

            awaitDelay()

            //实时电压命令
            ACTION_STAT = ACTION_STAT_VOL
            sendCmd(BTCoreCmd.readVolCmd())
            awaitDelay()

            // Publishes whatever currVol holds after awaitDelay; if no reply arrived yet, this is
            // the previous value, or 0 at first.
            volLiveData.postValue(currVol)
            delay(100)
            tipLiveData.postValue(BatteryTestTip(2001, "开始下一步测试"))
        })
    }

    /**
     * 取消电压监听任务
     */
    private fun cancelVolJob() {
        setVolAnalyze(false)
        cancelJob()
    }

    /**
     * 开启新线程，实时读取电压
     */
    private fun coreReadVol() {
        setVolAnalyze(true)
        // Sets ACTION_STAT to TEST before any read, so every FE 03 reply during the loop goes to
        // volTool. Each read uses count 1.
        volTask = viewModelScope.launch(Dispatchers.Default) {
            XLog.i("so version: ${volTool.queryVersion()}")
            ACTION_STAT = ACTION_STAT_TEST
            //初始化so
            volTool.initSo()
            if (isDemo) {
                return@launch
            }

            XLog.w("开启新线程连续读取电压")
            while (isVolAnalyze()) {
                sendCmd(BTCoreCmd.readVolCmd(110), count = 1)
                awaitDelay()
            }
        }
    }

    /**
     * 开启启动测试
     */
    private fun coreTest() {
        if (isDemo) {
            coreTestDemo()
        } else {
            coreTestSo()
        }
    }

    /**
     * 开启启动测试-so工具
     */
    private fun coreTestSo() {
        XLog.w("开始启动测试")
        ACTION_STAT = ACTION_STAT_TEST
        //输入下一次指令
        setMsgTask(viewModelScope.launch(Dispatchers.IO) {
            // withTimeoutOrNull returns null only if the flag stays set for the full 30 s; it is
            // polled every 50 ms.
            val waitTask = withTimeoutOrNull(30_000L) {
                while (isVolAnalyze()) {
                    delay(50)
                }
            }

            volRepository.save()

            // A timeout also clears the analyze flag, which stops the loop in coreReadVol if it is
            // still sending.
            if (waitTask == null) {
                //终止蓝牙发送接收
                XLog.w("启动测试任务超时")
                tipLiveData.postValue(
                    BatteryTestTip(
                        1003,
                        "还未收到消息,超时发送,测试终止"
                    )
                )
                EventBus.getDefault().post(BluetoothReqEvent(1))
                cancelJob()
                setVolAnalyze(false)
            } else {
                //启动测试
                XLog.i("启动测试正常结束")
                // A filled bean with type 1 becomes a report; any other type gives tip 4004. An
                // empty bean gives tip 1003.
                if (bean.vols.isNotBlank()) {
                    if (bean.type == 1) {
                        coreResult(bean)
                    } else {
                        tipLiveData.postValue(BatteryTestTip(4004, "启动完成-有异常"))
                    }
                } else {
                    //终止蓝牙发送接收
                    tipLiveData.postValue(
                        BatteryTestTip(
                            1003,
                            "还未收到消息,超时发送,测试终止"
                        )
                    )
                    EventBus.getDefault().post(BluetoothReqEvent(1))
                }
            }
        })
    }

    /**
     * 开启启动测试-demo
     */
    private fun coreTestDemo() {
        XLog.w("开始启动测试-模拟数据")
        //输入下一次指令
        setMsgTask(viewModelScope.launch(Dispatchers.IO) {
            delay(1000)
            // ReadTool runs on a plain thread rather than in the coroutine, so cancelling the job
            // does not stop it.
            thread {
                ReadTool(this@CrankingDemoViewModel).start(volTool)
            }
            setVolAnalyze(true)
            // Same decision as coreTestSo, with a 10 s limit polled every 100 ms.
            val waitTask = withTimeoutOrNull(10_000L) {
                while (isVolAnalyze()) {
                    delay(100)
                }
            }
            volRepository.save()
            if (waitTask == null) {
                //终止蓝牙发送接收
                setVolAnalyze(false)
                XLog.w("启动测试任务超时")
                tipLiveData.postValue(
                    BatteryTestTip(
                        1003,
                        "还未收到消息,超时发送,测试终止"
                    )
                )
                EventBus.getDefault().post(BluetoothReqEvent(1))
                cancelJob()
            } else {
                //启动测试
                XLog.i("启动测试正常结束")
                if (bean.vols.isNotBlank()) {
                    if (bean.type== 1) {
                        coreResult(bean)
                    } else {
                        tipLiveData.postValue(BatteryTestTip(4004, "启动完成-有异常"))
                    }
                } else {
                    //终止蓝牙发送接收
                    tipLiveData.postValue(
                        BatteryTestTip(
                            1003,
                            "还未收到消息,超时发送,测试终止"
                        )
                    )
                    EventBus.getDefault().post(BluetoothReqEvent(1))
                }
            }
        })
    }

    /**
     * 报错后是否给结果
     */
    fun getCoreFailureResult(ok: Boolean) {
        // Passes the inverse of ok as isFailure, so false produces a failure-marked status from
        // the current bean.
        coreResult(bean,!ok)
    }


    /**
     * 得到测试结果
     */
    private fun coreResult(bean: CrankingBean,isFailure:Boolean= false) {
       val result = ReportEntity()
        result.cranking_vol = bean.startVol                    //启动电压
        result.cranking_min_vol = bean.minVol                  //最低电压
        result.cranking_voltage_arr = bean.vols          //顺序电压数据
        result.cranking_time = bean.startTime                  //启动时间
        result.cranking_min_index = bean.minIndex          //最低电压采样位置
        result.cranking_start_index = bean.startIndex      //启动点位置
        // The status is derived from the start voltage and the failure flag. device_type is always
        // 3 for reports built here.
        result.cranking_test_status = BatteryStatus.crankingStatus(result.cranking_vol,isFailure)
        result.device_type = 3
        resultLiveData.postValue(result)
        //停止接收 send
        EventBus.getDefault().post(BluetoothReqEvent(1))
    }

    companion object {
        private const val ACTION_STAT_TEST = 0
        private const val ACTION_STAT_VOL = 1
        /**
         * Lives in the companion object, so all instances share this state; whichever instance
         * sent last decides how the next FE 03 reply is read.
         */
        private var ACTION_STAT = ACTION_STAT_TEST
    }
}
