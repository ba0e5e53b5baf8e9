/*
 * Drives a Bluetooth battery tester through EventBus: it posts command and control events, handles
 * replies, and passes the voltage, tips and finished report to the UI through LiveData. startVol
 * runs a voltage read once the link reports it can send. startTest checks the user's rating
 * inputs, stores them in fields, and then sends the CCA setup and start commands in one IO
 * coroutine before building a report from the shared bean. Incoming frames are routed by their
 * type bytes to BTCoreCheckCmd checks, and DE 02 replies fill that bean. A failed check or a
 * timeout event stops the running task with a tip, and the companion ACTION_STAT tells the frame
 * handler whether a voltage reply belongs to a voltage-only run.
 */
package com.dorritro.module.battery.activity.battery

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.bean.event.BluetoothReqEvent
import com.dorritro.lib.core.bean.event.BluetoothRespEvent
import com.dorritro.lib.core.bean.event.CBGetCanSendCmdStatus
import com.dorritro.lib.core.bean.event.CBQueryCanSendCmdStatus
import com.dorritro.lib.core.bean.event.SendMsgEvent
import com.dorritro.lib.core.bluetooth.bean.BatteryBean
import com.dorritro.lib.core.bluetooth.core.BTCoreCheckCmd
import com.dorritro.lib.core.bluetooth.core.BTCoreCmd
import com.dorritro.lib.core.bluetooth.core.CoreErrorStatus
import com.dorritro.lib.core.bluetooth.event.BluetoothMsgEvent
import com.dorritro.lib.core.db.entity.ReportEntity
import com.dorritro.lib.core.http.repository.BatteryRepository
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.repository.ReportRepository
import com.dorritro.lib.core.utils.ByteUtils
import com.dorritro.module.battery.R
import com.dorritro.module.battery.bean.BatteryTestTip
import com.dorritro.module.battery.tools.BatteryStatus
import com.dorritro.module.battery.tools.BatteryTools
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 蓝牙电池诊断中间层，发送蓝牙命令，处理蓝牙返回的数据
 */
class BatteryViewModel : BaseViewModel() {
    private val repository: BatteryRepository by lazy {
        BatteryRepository()
    }
    private val reportRepository: ReportRepository by lazy {
        ReportRepository()
    }
    /**
     * Report built by coreResult; it is set with postValue because coreResult runs on the IO
     * dispatcher.
     */
    val resultLiveData: MutableLiveData<ReportEntity> by lazy { MutableLiveData<ReportEntity>() }
    /**
     * Tips for the user: code 1002 for input or device errors, 1003 for a reply timeout.
     */
    val tipLiveData: MutableLiveData<BatteryTestTip> by lazy { MutableLiveData<BatteryTestTip>() }
    /**
     * Voltage from FE 03 replies, posted only while ACTION_STAT is ACTION_STAT_VOL; voltage
     * replies during a test do not reach it.
     */
    val volLiveData: MutableLiveData<Float> by lazy { MutableLiveData<Float>() }

     /**
      * While false, receiveMsg drops every incoming frame before parsing; startVol sets it back to
      * true.
      */
     var canReceiveMsg: Boolean= true

    /**
     * 电池类型，或者是cca类型
     */
    private var rateTypeSelect: Int = 0

    /**
     * rated cca value
     */
    private var ratedCcaValue: Float = 0f

    /**
     * rated cca显示类型
     */
    private var ratedStandardShow: String = "CCA"

    /**
     * RATE显示类型
     */
    private var rateValueShowSelect: String = ""

    /**
     * Starts false and changes only in getCanSendCmd; the polling loop in coreStartVol waits on
     * it.
     */
    private var canSendCmd: Boolean = false

    init {
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        super.onCleared()
        // Matches the registration in init, so the bus stops delivering events to a cleared model.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 保存报告
     * @param data ReportEntity
     */
    fun saveReport(data: ReportEntity) {
        // Hands the entity to ReportRepository together with the HTTP repository and the flag 1.
        reportRepository.saveReport(data, 1, repository)
    }

    /**
     * 发送测电压命令
     */
    fun startVol() {
        // Frames are enabled again before the request event and the command task, so replies to
        // the clamp and voltage commands are parsed.
        canReceiveMsg = true
        EventBus.getDefault().post(BluetoothReqEvent(1))
        coreStartVol()
    }

    /**
     * 开始测试
     * 输入值校验：如果3个值都为空，发出提示
     * @param standard 标准
     * @param rated 输入的rate值
     * @param ratedShow 单位
     * @param selectStep 电池类型
     */
    fun startTest(standard: String, rated: String, ratedShow: String, selectStep: Int) {

        // The start is refused with the tip when all three inputs are blank, and below when the
        // rated value is blank or not a number.
        if (standard.isBlank() && rated.isBlank() && ratedShow.isBlank()) {
            val string = BaseApplication.instance.getString(R.string.battery_start_select_tip)
            tipLiveData.postValue(BatteryTestTip(1002, string))
            return
        }
        // The selections are stored before the rated value is parsed, so a rejected number still
        // leaves the new standard, unit and type in place for the next run.
        rateTypeSelect = selectStep
        rateValueShowSelect = ratedShow
        ratedStandardShow = standard
        // Input that is blank or not a number, such as "abc", gives the tip. "650" gives 650.
        val rateValue = try {
            rated.toFloat()
        } catch (e: Exception) {
            tipLiveData.postValue(BatteryTestTip(1002, BaseApplication.instance.getString(R.string.battery_start_select_tip)))
            return
        }
        // Kept as entered; coreTest and the result builders convert it per standard with
        // getCcaValue.
        ratedCcaValue = rateValue
        coreTest()
    }

    /**
     * 推送解析出的电压
     * @param vol Float
     */
    private fun classicCheckResultVol(vol: Float) {
        // Reached from coreReceiveMsg on the main thread, and only in voltage mode.
        volLiveData.postValue(vol)
    }

    /**
     * 接收到消息，开始解析
     * @param event BluetoothMsgEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveMsg(event: BluetoothMsgEvent) {
        if (!canReceiveMsg){
            return
        }
        coreReceiveMsg(event.msg)
    }

    /**
     * Stores the latest can-send status; the loop in coreStartVol reads it from the IO thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getCanSendCmd(event: CBGetCanSendCmdStatus) {
        canSendCmd = event.canSendCmdStatus
    }

    /**
     * 超时未收到回复，终止测试
     * @param event BluetoothRespEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bluetoothRespCmd(event: BluetoothRespEvent) {
        // Only action 1 is handled: it posts the 1003 timeout tip and BluetoothReqEvent(1), then
        // cancels the running task; other actions do nothing.
        if (event.action == 1) {
            tipLiveData.postValue(BatteryTestTip(1003, "还未收到消息,超时发送,测试终止"))
            EventBus.getDefault().post(BluetoothReqEvent(1))
            cancelJob()
        }
    }

    /************************************************* 新蓝牙测试工具 *********************************************/

    private val bean = BatteryBean()

    /**
     * 新协议 发送命令
     * @param bytes ByteArray：指令
     * @param timeout Long：超时时间，默认为5s
     */
    private suspend fun sendCmd(bytes: ByteArray, timeout: Long = 5000L) {
        // Each send sets the message flag to 1, and coreReceiveMsg sets it to 0 when a reply
        // passes its check; the 50 ms delay puts a short gap after each command.
        setMsgFlag(1)
        EventBus.getDefault().post(SendMsgEvent(bytes, timeout))
        delay(50)
    }

    /**
     * 新协议 旧协议的 测试完成界面数据切换
     */
    private fun classicResult(bean: BatteryBean) {
        val rateValueShow = rateValueShowSelect
        // The converted rating is the reference that getSoh compares the measured CCA against.
        val ccaValue = BatteryTools.getCcaValue(ratedStandardShow, ratedCcaValue)
        // JIS uses a factor of 1; the other standards take the factor from batteryTypes at the
        // selected index, so rateTypeSelect must be a valid index there.
        val batteryType = if (TextUtils.equals("JIS", ratedStandardShow)) {
            1f
        } else {
            BatteryTools.batteryTypes[rateTypeSelect]
        }
        // The measured CCA is scaled by the type factor and then divided into the chosen
        // standard's units; JIS, and any standard not listed such as GB, keep the scaled value.
        var cca = (bean.cca * batteryType)
        when (ratedStandardShow) {
            "EN" -> cca /= 1.08f
            "CA" -> cca /= 0.8f
            "JIS" -> cca
            "DIN" -> cca /= 1.78f
            "IEC" -> cca /= 1.58f
            "MCA" -> cca /= 0.77f
        }
        val reportEntity = ReportEntity()
        // Rounds down to a multiple of 5: 523.0 / 5 = 104.6, toInt gives 104, so 520 is stored.
        val ccaTest = (cca / 5).toInt() * 5
        reportEntity.battery_soc = BatteryTools.getSoc(bean.voltage)
        reportEntity.battery_soh = BatteryTools.getSoh(ccaTest, ccaValue)
        reportEntity.battery_cca = ccaTest
        reportEntity.battery_vol = bean.voltage
        reportEntity.battery_resistance = bean.resistance
        reportEntity.battery_standard = ratedStandardShow
        // Stored one-based: index 0 is saved as "1".
        reportEntity.battery_type = (rateTypeSelect + 1).toString()

        // JIS and GB reports show the entered rating with the converted CCA, so a ccaValue of
        // 650.0 gives "<rating> / 650.0"; other standards show the rating text alone.
        if (TextUtils.equals("JIS", ratedStandardShow) || TextUtils.equals("GB", ratedStandardShow)) {
            reportEntity.battery_capacity = rateValueShowSelect + " / " + ccaValue
        } else {
            reportEntity.battery_capacity = rateValueShow
        }

        // SOH bands, each split at 12.4 V except the lowest two: SOH 85 gives 1 at 12.5 V and 2 at
        // 12.2 V; 60 to 79 gives 3 or 4; 45 to 59 gives 5 or 6; 20 to 44 gives 7; anything below
        // 20 gives 8.
        if (reportEntity.battery_soh >= 80) {
            if (reportEntity.battery_vol >= 12.4f) {
                reportEntity.battery_test_status = 1
            } else {
                reportEntity.battery_test_status = 2
            }
        } else if (80 > reportEntity.battery_soh && reportEntity.battery_soh >= 60) {
            if (reportEntity.battery_vol >= 12.4f) {
                reportEntity.battery_test_status = 3
            } else {
                reportEntity.battery_test_status = 4
            }
        } else if (60 > reportEntity.battery_soh && reportEntity.battery_soh >= 45) {
            if (reportEntity.battery_vol >= 12.4f) {
                reportEntity.battery_test_status = 5
            } else {
                reportEntity.battery_test_status = 6
            }
        } else if (20 <= reportEntity.battery_soh && reportEntity.battery_soh < 45) {
            reportEntity.battery_test_status = 7
        } else {
            reportEntity.battery_test_status = 8
        }
        resultLiveData.postValue(reportEntity)
        EventBus.getDefault().post(BluetoothReqEvent(1))
    }

    //蓝牙电压获取
    private fun coreStartVol() {
        setMsgTask(viewModelScope.launch(Dispatchers.IO) {
            // Posts CBQueryCanSendCmdStatus(1) every 300 ms and keeps looping until getCanSendCmd
            // has stored true.
            while (!canSendCmd) {
                EventBus.getDefault().post(CBQueryCanSendCmdStatus(1))
                delay(300)
            }
            // Set before the commands so FE 03 replies are routed to volLiveData.
            ACTION_STAT = ACTION_STAT_VOL
            // The clamp check goes first, then the voltage read, with awaitDelay after each
            // command.
            sendCmd(BTCoreCmd.checkClampCmd())
            awaitDelay()
            sendCmd(BTCoreCmd.readVolCmd())
            awaitDelay()
        })
    }

    //蓝牙诊断 开始执行测试流程
    private fun coreTest() {
        XLog.w("电池测试开始")
        val batteryType = rateTypeSelect  //电池类型
        // getCcaType turns the standard name into the type argument of the setup command.
        val ratedCcaType = BatteryTools.getCcaType(ratedStandardShow)
        val ccaValue = BatteryTools.getCcaValue(ratedStandardShow, ratedCcaValue)
        XLog.w("设置参数 batteryType: ${batteryType}, ratedCcaType: $ratedStandardShow , ratedCcaValue: ${ratedCcaValue}")
        setMsgTask(viewModelScope.launch(Dispatchers.IO) {
            ACTION_STAT = ACTION_STAT_TEST
            // The setup command uses the default 5 s timeout; the start command below gets 20 s.
            sendCmd(BTCoreCmd.setCCACmd(batteryType, ratedCcaType, ccaValue))
            awaitDelay()
            sendCmd(BTCoreCmd.setBatteryTestStartCmd(), 20000L)
            awaitDelay()
            XLog.w("测试结束")
            // coreResult reads whatever DE 02 replies have written into bean up to this point.
            coreResult(bean)
        })
    }

    //蓝牙诊断 接收消息类型
    private fun coreReceiveMsg(data: ByteArray) {
        // Bytes 6 and 7 hold the reply type, so a frame needs at least 8 bytes; the error path
        // also reads byte 8.
        val typeByte = byteArrayOf(data[6], data[7])
        val typeCmd = ByteUtils.toHexString(typeByte)
        // Frames of any other type are ignored and leave the message flag as it was.
        if (typeCmd.contentEquals("FE 02")
            || typeCmd.contentEquals("FE 03")
            || typeCmd.contentEquals("EE 01")
            || typeCmd.contentEquals("DE 02")
            || typeCmd.contentEquals("DF 01")
        ) {
            // DE 02 writes the test values into bean; the else branch is there only because a when
            // over a String must be exhaustive.
            val result = when (typeCmd) {
                "FE 02" -> BTCoreCheckCmd.checkClamp(data)
                "FE 03" -> {
                    // A voltage reply always counts as a success.
                    val vol = BTCoreCheckCmd.checkReadVol(data)
                    if (ACTION_STAT == ACTION_STAT_VOL) {
                        classicCheckResultVol(vol)
                    }
                    true
                }

                "EE 01" -> BTCoreCheckCmd.checkBatteryTestSet(data)
                "DE 02" -> BTCoreCheckCmd.checkReadBatteryTest(data, bean)
                "DF 01" -> BTCoreCheckCmd.checkReset(data)
                else -> {
                    false
                }
            }
            //处理测试中异常情况
            if (!result) {
                // On a failed check, byte 8 is logged as the error value and CoreErrorStatus
                // builds the tip text from the frame; the request event and cancelJob stop the run
                // before the 1002 tip is posted.
                val coreErrorStatus = CoreErrorStatus()
                val errValue = data[8].toInt()
                val errorTip = coreErrorStatus.errorTip(data)
                XLog.w("测试异常，终止执行 typeCmd:[${typeCmd}], errorStatus:$errValue, $errorTip")
                EventBus.getDefault().post(BluetoothReqEvent(1))
                cancelJob()
                tipLiveData.postValue(BatteryTestTip(1002, errorTip))
            } else {
                // Clears the flag that sendCmd set for this command.
                setMsgFlag(0)
            }
        }
    }
    //蓝牙诊断的结果页数据
    private fun coreResult(bean: BatteryBean) {
        val rateValueShow = rateValueShowSelect
        val ccaValue = BatteryTools.getCcaValue(ratedStandardShow, ratedCcaValue)
        val reportEntity = ReportEntity()
        // The device's own SOC, SOH and CCA are used unchanged, with none of the scaling done in
        // classicResult.
        reportEntity.battery_soc = bean.soc
        reportEntity.battery_soh = bean.soh
        reportEntity.battery_cca = bean.cca
        reportEntity.battery_vol = bean.voltage
        reportEntity.battery_resistance = bean.resistance
        reportEntity.battery_standard = ratedStandardShow
        reportEntity.battery_type = (rateTypeSelect + 1).toString()

        if (TextUtils.equals("JIS", ratedStandardShow) || TextUtils.equals("GB", ratedStandardShow)) {
            reportEntity.battery_capacity = rateValueShowSelect + " / " + ccaValue
        } else {
            reportEntity.battery_capacity = rateValueShow
        }
        // The status comes from BatteryStatus mapping the device's code, not from SOH bands.
        reportEntity.battery_test_status = BatteryStatus.batteryStatus(bean.status)
        reportEntity.device_type = 3
        resultLiveData.postValue(reportEntity)
        EventBus.getDefault().post(BluetoothReqEvent(1))
    }

    companion object {
        /**
         * A mutable companion field, so every instance shares it; it is written on the IO
         * dispatcher and read on the main thread, and its default 0 equals ACTION_STAT_TEST.
         */
        var ACTION_STAT = 0
        const val ACTION_STAT_TEST = 0
        const val ACTION_STAT_VOL = 1
    }

}
