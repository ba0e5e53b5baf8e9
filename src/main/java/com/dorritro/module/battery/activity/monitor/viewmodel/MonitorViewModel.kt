/*
 * Runs a cranking voltage test: Bluetooth frames arriving over EventBus are parsed in
 * coreReceiveMsg, and during a test their voltage samples are queued in volRepository. From that
 * queue, soReadVols feeds the VolTool analyzer and chartReadVols builds averaged chart points. The
 * analyzer's listener fills the shared CrankingBean and switches analysis off; observeResult waits
 * for that, turns the bean into a MonitorReportEntity on resultLiveData, then re-arms analysis.
 * Commands and replies are paired through setMsgFlag: sendCmd sets it to 1 and a handled reply
 * sets it back to 0. startTask comes first: coreFirstTest waits for send permission, checks the
 * clamps and reads one voltage before posting tip 5001, after which coreReadVol starts the
 * continuous test.
 */
package com.dorritro.module.battery.activity.monitor.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.TimeUtils
import com.elvishew.xlog.XLog
import com.dorritro.jumpsurge.jni.btmobile.VolTool
import com.dorritro.jumpsurge.jni.btmobile.bean.CrankingAnalyzeBean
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
import com.dorritro.lib.core.db.entity.MonitorReportEntity
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.tools.ToastTools
import com.dorritro.lib.core.utils.ByteUtils.toHexString
import com.dorritro.module.battery.activity.monitor.bean.RealVolBean
import com.dorritro.module.battery.activity.monitor.repository.MonitorVolEmitRepository
import com.dorritro.module.battery.activity.monitor.repository.MonitorVolRepository
import com.dorritro.module.battery.bean.BatteryTestTip
import com.dorritro.module.battery.tools.BatteryStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Date

class MonitorViewModel : BaseViewModel() {

    companion object{
        /**
         * 实时电压 - 测试
         */
        private const val ACTION_STAT_TEST = 0
        /**
         * 实时电压 - 预览
         */
        private const val ACTION_STAT_PREVIEW = 1
        /**
         * Kept in the companion, so one value is shared by every MonitorViewModel instance; it
         * decides how FE 03 replies are parsed, and is set to PREVIEW by coreFirstTest and to TEST
         * by coreReadVol.
         */
        private var actionStat = ACTION_STAT_TEST
    }

    private var volLock: Any = Any()

    /**
     * 是否是模拟测试
     */
    private var isDemo = false

    /**
     * 电压仓库
     */
    internal val volRepository: MonitorVolRepository by lazy { MonitorVolRepository() }

    /**
     * 电压仓库 - 发送者
     */
    internal val volEmitRepository: MonitorVolEmitRepository by lazy { MonitorVolEmitRepository() }

    /**
     * 电压算法
     */
    private val volSo: VolTool by lazy { VolTool() }

    /**
     * Tip codes posted here are 1003 when a reply times out and 5001 when preparation has
     * finished.
     */
    val tipLiveData = MutableLiveData<BatteryTestTip>()

    /**
     * 实时电压图表数据
     */
    val chartLiveData = MutableLiveData<ArrayList<RealVolBean>>()

    /**
     * 数字电压
     */
    private var currVol: Float = 0f

    /**
     * 实时电压图表显示数据
     */
    private val volList = ArrayList<RealVolBean>()

    /**
     * 启动测试结果
     */
    val resultLiveData = MutableLiveData<MonitorReportEntity>()

    /**
     * Checked first in receiveMsg; while false, incoming frames are dropped before any parsing.
     */
    private var canReceiveMsg = true

    /**
     * One instance is reused for every analysis pass: the VolTool listener overwrites its fields
     * and observeResult reads them.
     */
    private val bean = CrankingBean()

    /**
     * Loop condition of observeResult; it is only set to 1, in init, so the result loop runs until
     * its coroutine is cancelled.
     */
    private var stopFlag = 0

    /**
     * 结束任务，并回复默认状态
     */
    private fun cancelVolJob() {
        // 停止监听结果
        setVolAnalyze(false)
        cancelJob()
    }

    /**
     * Unregistering matters because init registered this instance with the default EventBus, which
     * would otherwise keep delivering events to a cleared ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        cancelVolJob()
        setVolAnalyze(false)
        volEmitRepository.stop()
        EventBus.getDefault().post(BluetoothReqEvent(1))
        EventBus.getDefault().unregister(this)
        XLog.w("任务停止")
    }

    init {
        EventBus.getDefault().register(this)

        // Runs when VolTool finishes a pass; ending with setVolAnalyze(false) is the signal
        // observeResult polls for before reading the bean.
        volSo.listener { analyzeVol: CrankingAnalyzeBean ->
            val list = analyzeVol.volData.asList()
            bean.type = analyzeVol.type
            bean.minVol = analyzeVol.volMin
            bean.startVol = analyzeVol.volStart
            // Counts are scaled by the 4 ms sample interval named in the ED 04 tip, e.g. 250
            // counts give 1000.
            bean.startTime = analyzeVol.crankingTimeCount * 4
            bean.startIndex = analyzeVol.secondIndex
            // Later matches overwrite earlier ones, so the last index equal to volMin wins: [12.1,
            // 9.8, 10.2, 9.8] with volMin 9.8 gives 3; with no match, minIndex keeps its previous
            // value.
            for (index in analyzeVol.volData.indices) {
                if (analyzeVol.volMin == analyzeVol.volData[index]) {
                    bean.minIndex = index
                }
            }
            bean.vols = list.toString()
            setVolAnalyze(false)
        }
        stopFlag = 1
    }

    fun setLock(volLock: Any) {
        this.volLock = volLock
    }

    /**
     * 是否可以发送命令
     */
    private var canSendCmd = false

    /**
     * 开启任务
     */
    fun startTask() {
        // Launched on the main dispatcher; both test paths start their own background jobs through
        // setMsgTask.
        viewModelScope.launch {
            if (isDemo) {
                XLog.i("开始监听启动测试 - 模拟")
                coreTestDemo()
            } else {
                XLog.i("开始监听启动测试 - 实测")
                coreFirstTest()
            }
        }
    }

    /**
     * 接收蓝牙消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveMsg(event: BluetoothMsgEvent) {
        if (!canReceiveMsg) return
        coreReceiveMsg(event.msg)
    }

    /**
     * 所有发送命令，需要蓝牙返回消息权限状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getCanSendCmd(event: CBGetCanSendCmdStatus) {
        canSendCmd = event.canSendCmdStatus
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bluetoothRespCmd(event: BluetoothRespEvent) {
        // Action 1 is handled as a reply timeout: a 1003 tip is shown, BluetoothReqEvent(1) is
        // posted and the running job is cancelled.
        if (event.action == 1) {
            tipLiveData.postValue(BatteryTestTip(1003, "还未收到消息,超时发送,测试终止"))
            EventBus.getDefault().post(BluetoothReqEvent(1))
            cancelJob()
        }
    }

    /**
     * 发送蓝牙命令
     */
    private suspend fun sendCmd(cmd: ByteArray, timeout: Long = 5000L, count: Int = 3, sendDelay: Long = 50L) {
        // Must happen before posting, so a reply handled in coreReceiveMsg, which clears the flag,
        // cannot be overwritten by this set.
        setMsgFlag(1) //发送数据时，会将发送状态标志为1
        EventBus.getDefault().post(SendMsgEvent(cmd, timeout, count))
        delay(sendDelay) //发送数据后延时
    }

    /**
     * 接收的蓝牙命令
     * 接收命令后，会将发送状态标志为0
     */
    private fun coreReceiveMsg(data: ByteArray) {
        // Frame type comes from bytes 6 and 7 as spaced hex such as "FE 03", so data needs at
        // least 8 bytes (the error log also reads data[8]); frames of any other type are ignored
        // and leave the send flag at 1.
        val typeCmd = byteArrayOf(data[6], data[7]).toHexString()
        if (typeCmd == "FE 02"
            || typeCmd == "FE 03"
            || typeCmd == "DE 03"
            || typeCmd == "ED 04") {
            var isCheckSuccess = true
            when (typeCmd) {
                //读取钳夹状态
                "FE 02" -> {
                    isCheckSuccess = BTCoreCheckCmd.checkClamp(data)
                }

                //读取电压
                "FE 03" -> {
                    // In TEST mode the frame carries many samples, which are logged and queued for
                    // the analyzer and chart loops; in PREVIEW mode it carries one reading, stored
                    // in currVol.
                    isCheckSuccess = when (actionStat) {
                        ACTION_STAT_TEST -> {
                            val vols = BTCoreCheckCmd.checkReadMoreVol(data)
                            volRepository.readVol(vols.asList().toString(), vols.size)
                            volRepository.addVols(vols)
                            true
                        }
                        ACTION_STAT_PREVIEW -> {
                            currVol = BTCoreCheckCmd.checkReadVol(data)
                            true
                        }
                        else -> {
                            true
                        }
                    }
                }

                "DE 03" -> {
                    isCheckSuccess = true
                }

                //设置间隔时长
                "ED 04" -> {
                    isCheckSuccess = BTCoreCheckCmd.checkDelayVol(data)
                    if (!isCheckSuccess) ToastTools.showShort("设置间隔出错")

                    // The tip is written even when the interval check failed.
                    val time = TimeUtils.date2String(Date())
                    volRepository.readTip("启动测试, 时间: $time, 采数间隔: 4ms")
                }
            }
            if (!isCheckSuccess) {
                val typeCmdError = byteArrayOf(data[6], data[7]).toHexString()
                val errorTip = CoreErrorStatus().errorTip(data)
                XLog.w("测试异常，终止执行" + " typeCmd:[" + typeCmdError + "], errorStatus:" + data[8] + ", " + errorTip)
            }
            setMsgFlag(0)//收到消息，会将发送状态标志为0
        }
    }

    /**
     * 启动测试准备, 第一次测试，获取电压数据
     */
    private fun coreFirstTest() {
        XLog.w("实时电压-启动测试准备")
        XLog.i("so version: ${volSo.queryVersion()}")
        volSo.initSo()

        setMsgTask(viewModelScope.launch(Dispatchers.IO) {
            // Asks for send permission every 300 ms until a CBGetCanSendCmdStatus event sets
            // canSendCmd to true.
            while (!canSendCmd){
                EventBus.getDefault().post(CBQueryCanSendCmdStatus(1))
                delay(300)
            }

            sendCmd(BTCoreCmd.checkClampCmd())
            awaitDelay()

            // Switched before sending readVolCmd, so the reply is parsed as a single preview
            // reading.
            actionStat = ACTION_STAT_PREVIEW
            sendCmd(BTCoreCmd.readVolCmd())
            awaitDelay()
            delay(100)
            tipLiveData.postValue(BatteryTestTip(5001, "开始下一步测试"))
        })
    }

    /**
     * 启动测试 - 实测
     */
    fun coreReadVol() {
        // 开启算法分析
        setVolAnalyze(true)

        // Analysis is switched on before this coroutine starts, so the first pass of observeResult
        // waits for real results instead of reading the bean's defaults.
        setMsgTask(viewModelScope.launch(Dispatchers.Default) {
            XLog.i("实时电压-开始测试")
            XLog.i("so version: ${volSo.queryVersion()}")
            actionStat = ACTION_STAT_TEST
            volSo.initSo()
            XLog.w("开启线程连续读取电压")

            // 存储蓝牙返回的数据
            soReadVols()

            // 存储绘图数据
            chartReadVols()

            // 监听算法分析结果
            observeResult()

            // 不断发送读取电压的命令给蓝牙设备
            while (true) {
                // The loop has no exit of its own; it ends only when its coroutine is cancelled.
                sendCmd(BTCoreCmd.readVolCmd(110), count = 0)
                awaitDelay()
            }
        })
    }

    /**
     * 启动测试 - 模拟
     */
    private fun coreTestDemo() {
        XLog.w("开始启动测试-模拟数据")
        XLog.i("so version: ${volSo.queryVersion()}")
        volSo.initSo()

        setMsgTask(viewModelScope.launch(Dispatchers.IO) {
            delay(1000)

            // 开启算法分析
            setVolAnalyze(true)

            // 存储蓝牙返回的数据
            soReadVols()

            // 存储绘图数据
            chartReadVols()

            // 监听算法分析结果
            observeResult()

            withContext(Dispatchers.IO) {
                // Demo samples go into the same volRepository queue as Bluetooth samples, so the
                // analyzer and chart loops handle both paths the same way.
                volEmitRepository.start { list ->
                    volRepository.addVols(list.toFloatArray())
                }
            }
        })
    }

    /**
     * 【启动测试】将蓝牙返回的数据 发送给VolTool进行算法运算
     */
    private fun soReadVols() {
        // Every 10 ms while analysis is on, takes a batch of queued samples with getVols(20) and
        // passes it to VolTool; empty batches are skipped.
        viewModelScope.launch(Dispatchers.IO) {
            while (true) {
                if (isVolAnalyze()) {
                    val vols = volRepository.getVols(20)
                    if (vols.isNotEmpty()) {
                        volSo.putVols(1, vols)
                    }
                }
                delay(10)
            }
        }
    }

    /**
     * 【启动测试】对电压数据抽样，取平均值加入图表数据
     */
    private fun chartReadVols() {

        // Runs on the main thread, where observers read the posted volList, so it is never changed
        // while they read it.
        viewModelScope.launch {
            while (true) {
                // Every 10 ms, a batch from getChartVols(100) becomes at most one chart point.
                val chartVols = volRepository.getChartVols(100)
                if (chartVols.isNotEmpty()) {
                    // 截断300条数据
                    if (volList.size >= 300) {
                        volList.removeFirst()
                    }
                    // 最小值不大于3v的数据不加入图表
                    //取最小的
                    var min = 0f
                    chartVols.minOrNull()?.let {
                        min = it
                    }
                    // A batch is used only when its lowest sample is above 3 V: [12.0, 12.2, 12.4]
                    // gives the point 12.2, while a batch with 2.9 in it is dropped.
                    if (min > 3) {
                        var average = 0f
                        for (i in chartVols) {
                            average += i
                        }
                        average /= chartVols.size

                        var startIndex = 0
                        //每新增1条，原始index + 1
                        if(volList.size != 0){ startIndex = volList.last().index + 1 }
                        if (average > 3f) {
                            volList.add(RealVolBean(startIndex, average))
                        }
                    }
                }
                delay(10)
            }
        }
    }

    /**
     * 设置得到的数据可以发送给chartLiveData,更新Fragment-启动测试的曲线图
     * 更新间隔为time（默认1000ms）
     */
    fun showChartVols(time: Long = 1000) {
        viewModelScope.launch {
            while (true) {
                // The same volList object is posted each time, so observers get the live list
                // rather than a copy; chartReadVols changes it on this same main thread.
                chartLiveData.postValue(volList)
                delay(time)
            }
        }
    }

    /**
     * 【启动测试】执行获取 分析结果
     */
    private fun observeResult() {
        // 结果侦听，只有停止任务，才会停止结果侦听
        viewModelScope.launch {
            do {
                // Waits while analysis is on; only the listener turning it off lets the pass
                // continue.
                if (isVolAnalyze()) {
                    delay(10)
                    continue
                }
                // A result counts only if the minimum is above 5 V and not above the start
                // voltage; a minimum of 9.8 with a start of 12.6 passes, while 4.8 does not.
                if (bean.minVol > 5f && bean.minVol <= bean.startVol) {
                    XLog.i("启动成功: $bean")
                    if (!bean.vols.isBlank()) {
                        // Types 1 and 2 both produce a report; other types are dropped without a
                        // log line.
                        if (bean.type == 1) {
                            coreResult(bean)
                        } else if (bean.type == 2) {
                            XLog.i("so type: ${bean.type}")
                            coreResult(bean)
                        }
                    }
                } else {
                    XLog.w("启动成功, so有回调, 但结果不作数: $bean")
                }
                // Resets the analyzer and waits 100 ms before re-arming, so each pass starts from
                // a fresh analyzer state.
                volSo.initSo()
                delay(100)
                // 准备进行下次抓取分析
                setVolAnalyze(true)
            } while (stopFlag != 0)
            XLog.i("实时电压-任务结束")
        }
    }

    /**
     * Callers here never pass hasError, so it stays false.
     */
    private fun coreResult(bean: CrankingBean, hasError: Boolean = false) {
        val reportEntity = MonitorReportEntity()
        reportEntity.cranking_vol = bean.startVol //启动电压
        reportEntity.cranking_min_vol = bean.minVol //最低电压
        reportEntity.cranking_voltage_arr = bean.vols
        reportEntity.cranking_time = bean.startTime // 启动时长
        reportEntity.cranking_min_index = bean.minIndex // 最低电压下标
        reportEntity.cranking_start_index = bean.startIndex // 启动状态下标

        // Status is derived from the start voltage and hasError; the bean's minimum voltage does
        // not enter it.
        reportEntity.cranking_test_status = BatteryStatus.crankingStatus(reportEntity.cranking_vol, hasError)
        reportEntity.device_type = 4
        resultLiveData.postValue(reportEntity)
    }
}
