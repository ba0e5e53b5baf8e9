/*
 * Runs a three-step charging test and a live voltage readout over a Bluetooth link reached only
 * through EventBus. Each step launches one IO coroutine, handed to setMsgTask, that posts
 * SendMsgEvent commands and pauses at awaitDelay between them. Replies arrive as BluetoothMsgEvent
 * on the main thread, where coreReceiveMsg validates them and writes ripple, loaded and no-load
 * values into the shared bean. A failed reply or a send timeout posts an error tip, posts
 * BluetoothReqEvent(action = 1) and cancels the job. startCoreStep ends with tip 2001,
 * startCoreStep2 with tip 2002, and startCoreStep3 with a ReportEntity on resultLiveData.
 */
package com.dorritro.module.battery.activity.charging

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.bean.event.BluetoothReqEvent
import com.dorritro.lib.core.bean.event.BluetoothRespEvent
import com.dorritro.lib.core.bean.event.CBGetCanSendCmdStatus
import com.dorritro.lib.core.bean.event.CBQueryCanSendCmdStatus
import com.dorritro.lib.core.bean.event.SendMsgEvent
import com.dorritro.lib.core.bluetooth.bean.ChargingBean
import com.dorritro.lib.core.bluetooth.core.BTCoreCheckCmd
import com.dorritro.lib.core.bluetooth.core.BTCoreCmd
import com.dorritro.lib.core.bluetooth.core.CoreErrorStatus
import com.dorritro.lib.core.bluetooth.event.BluetoothMsgEvent
import com.dorritro.lib.core.db.entity.ReportEntity
import com.dorritro.lib.core.http.repository.BatteryRepository
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.repository.ReportRepository
import com.dorritro.lib.core.utils.ByteUtils.toHexString
import com.dorritro.module.battery.bean.BatteryTestTip
import com.dorritro.module.battery.tools.BatteryStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChargingViewModel : BaseViewModel() {

    private val repository = BatteryRepository()
    private val reportRepository = ReportRepository()

    //缓存结果数据
    val resultLiveData = MutableLiveData<ReportEntity>()
    val tipLiveData = MutableLiveData<BatteryTestTip>()
    val volLiveData = MutableLiveData<Float>()

    //是否需要接收消息
    var canReceiveMsg = true

    //静态量
    companion object {
        /**
         * This lives in the companion object, so every instance of this view model shares it. It
         * decides whether FE 03 replies are forwarded to volLiveData, which happens only in
         * ACTION_STAT_VOL.
         */
        private var ACTION_STAT = 0
        private const val ACTION_STAT_TEST = 0
        private const val ACTION_STAT_VOL = 1
    }

    /**
     * This is set from CBGetCanSendCmdStatus replies. Nothing here resets it, so a later readout
     * skips the polling wait in coreReadVolTest.
     */
    private var canSendCmd = false

    init {
        // Registration here is paired with unregister in onCleared, so the bus stops delivering to
        // this instance once the view model is cleared.
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 读取电压
     */
    fun readVol() {
        // receiveMsg drops every message while this is false, so both entry points turn it on
        // before anything is sent.
        canReceiveMsg = true
        EventBus.getDefault().post(BluetoothReqEvent(action = 1))
        coreReadVolTest()
    }

    /**
     * 开始第一步
     */
    fun startCoreStep() {
        canReceiveMsg = true
        cancelJob()
        coreFirstTest()
    }

    fun stopCoreReadVol() {
        // This only calls cancelJob. ACTION_STAT stays at ACTION_STAT_VOL until a test step resets
        // it, so late FE 03 replies still reach volLiveData.
        cancelJob()
    }
    /**
     * 开始第二步
     */
    fun startCoreStep2(){
        coreSecondTest()
    }

    /**
     * 开始第三步
     */
    fun startCoreStep3(){
        // Unlike step two, this does not reset ACTION_STAT or classicVols, and it finishes by
        // building the report from bean.
        coreTest()
    }

    fun saveReport(data: ReportEntity, type: Int) {
        reportRepository.saveReport(data, type, repository)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveMsg(event: BluetoothMsgEvent) {
        if (!canReceiveMsg) {
            return
        }
        coreReceiveMsg(event.msg)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getCanSendCmd(event: CBGetCanSendCmdStatus) {
        Log.w("123","查询可发送结果")
        // The value is only stored here; the polling loop in coreReadVolTest reads it.
        canSendCmd = event.canSendCmdStatus
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bluetoothRespCmd(event: BluetoothRespEvent) {
        // Action 1 is handled as a send timeout. The run stops with tip 1003, the same way a
        // failed check stops with tip 4003.
        if (event.action == 1) {
            //通知出错
            tipLiveData.postValue(BatteryTestTip(1003,"还未收到消息,超时发送,测试终止"))
            //取消任务
            EventBus.getDefault().post(BluetoothReqEvent(action = 1))
            cancelJob()
        }
    }

    /**
     * Every command passes through here. The message flag is raised, and SendMsgEvent carries the
     * bytes with a per-command timeout: 5 s by default, 30 s for the two load steps. A 50 ms pause
     * follows before the caller continues.
     */
    private suspend fun sendCmd(bytes: ByteArray, timeout: Long = 5000L) {
        setMsgFlag(flag = 1)
        //发送消息事件
        EventBus.getDefault().post(SendMsgEvent(bytes, timeout))
        delay(50)
    }

    private fun coreReceiveMsg(data: ByteArray) {
        // Bytes 6 and 7 select the handler by their hex text, which is matched against literals
        // such as "FE 03". An array shorter than 8 bytes throws here.
        val typeCmd = byteArrayOf(data[6], data[7]).toHexString()
        //收到指令消息
        if (typeCmd == "DD 03") {
            // A "DD 03" reply, like any type not listed below, returns before setMsgFlag(0), so
            // the flag raised by sendCmd stays set.
            return
        } else if (typeCmd.contentEquals("FE 02") || typeCmd.contentEquals("FE 03") || typeCmd.contentEquals(
                "DE 05"
            ) || typeCmd.contentEquals("DE 06") || typeCmd.contentEquals("DE 07")
        ) {
            //校验数据
            val result = when (typeCmd) {
                //钳表状态
                "FE 02" -> {
                    BTCoreCheckCmd.checkClamp(data)
                }
                //读取电压
                "FE 03" -> {
                    val vol = BTCoreCheckCmd.checkReadVol(data)
                    //判断是否处于读取电压状态
                    if (ACTION_STAT == ACTION_STAT_VOL) {
                        //发送电压数据
                        checkResultVol(vol = vol)
                    }
                    // A voltage reply always counts as valid, whatever checkReadVol returned, so a
                    // reading never aborts the loop.
                    true
                }
                //充电第一步：纹波
                "DE 05" -> {
                    // The three test checks fill the shared bean, which coreResult later reads.
                    BTCoreCheckCmd.checkRipple(data, bean = bean)
                }
                //充电第二步，带载
                "DE 06" -> {
                    BTCoreCheckCmd.checkLoad(data, bean = bean)
                }
                //充电第二步，空载
                "DE 07" -> {
                    BTCoreCheckCmd.checkNoLoad(data, bean = bean)
                }
                else -> {
                    false
                }
            }
            //判断指令结果是否正常
            if (!result) {
                // Any failed check ends the whole run. Status byte 8 is logged and the error text
                // is posted as tip 4003, so this path needs at least 9 bytes.
                val typeCommand = byteArrayOf(data[6], data[7]).toHexString()
                val errorTip = CoreErrorStatus().errorTip(data)
                XLog.w("测试异常，终止执行 typeCmd:[$typeCommand], errorStatus:${data[8]}, $errorTip")
                //通知出错
                tipLiveData.postValue(BatteryTestTip(4003,errorTip))
                //取消任务
                EventBus.getDefault().post(BluetoothReqEvent(action = 1))
                cancelJob()
                return
            }

            // A validated reply clears the flag; this is the only place it is cleared here.
            setMsgFlag(flag = 0)
        }
    }

    //循环读取电压
    private fun coreReadVolTest() {
        XLog.w("开始充电测试准备")
        ACTION_STAT = ACTION_STAT_VOL
        setMsgTask(viewModelScope.launch(Dispatchers.IO) {
            // This asks for the send status every 300 ms until getCanSendCmd reports true.
            while (!canSendCmd) {
                EventBus.getDefault().post(CBQueryCanSendCmdStatus(1))
                delay(300L)
            }
            sendCmd(BTCoreCmd.checkClampCmd())
            awaitDelay()
            // The loop runs until the job is cancelled, sending one read about every 550 ms (50 ms
            // in sendCmd plus 500 ms here) plus whatever awaitDelay adds.
            while (true) {
                //发送读取电压请求
                sendCmd(BTCoreCmd.readVolCmd())
                Log.w("123","充电测试-发送读取电压指令")
                //延迟
                delay(500L)
                awaitDelay()
            }
        })
    }

    //充电第一步
    private fun coreFirstTest() {
        XLog.w("开始充电测试准备")
        ACTION_STAT = ACTION_STAT_TEST
        setMsgTask(viewModelScope.launch(Dispatchers.IO) {
            delay(500)
            awaitDelay()
            //发送检查钳表状态cmd
            sendCmd(BTCoreCmd.checkClampCmd())
            awaitDelay()
            //纹波测试
            sendCmd(BTCoreCmd.rippleCmd())
            awaitDelay()

            //延迟
            delay(500L)
            //通知完成
            tipLiveData.postValue(BatteryTestTip(2001,"纹波测试完成"))
        })
    }

    private fun coreSecondTest() {
        XLog.w("开始充电-空载测试")
        classicVols.clear()
        ACTION_STAT = ACTION_STAT_TEST
        setMsgTask(viewModelScope.launch(Dispatchers.IO) {
            awaitDelay()
            sendCmd(BTCoreCmd.chargingSecondCmd(), 30000L)
            awaitDelay()
            //延迟
            delay(500L)
            //开始下一步
            tipLiveData.postValue(BatteryTestTip(2002,"空载测试完成"))
        })
    }

    /**
     * One ChargingBean lasts for the whole view model and is never reset here, so values from an
     * earlier run stay until the checks overwrite them.
     */
    val bean = ChargingBean()

    private fun coreTest() {
        XLog.w("开始充电-负载测试")
        setMsgTask(viewModelScope.launch(Dispatchers.IO) {
            awaitDelay()
            sendCmd(BTCoreCmd.chargingFirstCmd(), 30000L)
            awaitDelay()
            XLog.w("测试结束")
            //延迟
            delay(500L)

            // This runs after the last awaitDelay and a 500 ms pause, with bean as filled by the
            // DE 05, DE 06 and DE 07 replies.
            coreResult(bean)
        })
    }

    //电压数据集合
    private var classicVols = ArrayList<Float>()

    private fun checkResultVol(vol: Float) {
        //通知电压数据
        volLiveData.postValue(vol)
    }

    /**
     * 核心结果反馈
     */
    private fun coreResult(bean: ChargingBean) {
        // The loaded voltage is capped at the no-load voltage and written back into bean. For
        // example, loaded 13.1 with no-load 12.9 becomes 12.9.
        if (bean.loadedVol > bean.noLoadVol){
            bean.loadedVol = bean.noLoadVol
        }
        val report = ReportEntity()
        report.charging_ripple = bean.ripple
        report.charging_loaded_vol = bean.loadedVol
        report.charging_noLoad_vol = bean.noLoadVol
        // The status comes from the no-load voltage alone.
        report.charging_test_status = BatteryStatus.chargingStatus(bean.noLoadVol)
        report.device_type = 3
        resultLiveData.postValue(report)

        // The run ends with the same action-1 request that the error paths post.
        EventBus.getDefault().post(BluetoothReqEvent(action = 1))
    }
}
