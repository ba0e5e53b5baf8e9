/*
 * Runs one Bluetooth LE GATT connection and the command exchange with the device on the other end.
 * connect opens the link. onConnectionStateChange starts service discovery, which picks a read and
 * a write characteristic by UUID text. An MTU request follows, and onMtuChanged marks the link
 * connected and sends the start-up queries. Incoming notifications are joined by readChar into
 * frames that start with 55 AA, and receiverMsg routes each frame by its command type in bytes
 * 6..7. Commands with a non-zero count go through msgQueue, timeoutCheck and writeMsg, which share
 * resetCount and timeoutJob so that only the queue head is in flight, retried and finally given
 * up. Connect, disconnect, send and clear requests arrive as EventBus events.
 */
package com.dorritro.lib.core.bluetooth.core

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.lifecycleScope

import com.elvishew.xlog.XLog
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.R
import com.dorritro.lib.core.bean.event.BluetoothReqEvent
import com.dorritro.lib.core.bean.event.BluetoothRespEvent
import com.dorritro.lib.core.bean.event.CBConnectEvent
import com.dorritro.lib.core.bean.event.CBGetCanSendCmdStatus
import com.dorritro.lib.core.bean.event.CBQueryCanSendCmdStatus
import com.dorritro.lib.core.bean.event.CoreVersionEvent
import com.dorritro.lib.core.bean.event.SendMsgEvent
import com.dorritro.lib.core.bluetooth.ABluetoothService
import com.dorritro.lib.core.bluetooth.BluetoothType
import com.dorritro.lib.core.bluetooth.event.BluetoothConnectEvent
import com.dorritro.lib.core.bluetooth.event.BluetoothMsgEvent
import com.dorritro.lib.core.bluetooth.event.BluetoothVolEvent
import com.dorritro.lib.core.bluetooth.tool.BluetoothTool
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.lib.core.db.entity.VoltageEntity
import com.dorritro.lib.core.tools.ToastTools
import com.dorritro.lib.core.utils.ByteUtils

import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BluetoothLeService : ABluetoothService() {

    /**
     * Filled by initialize. The adapter is read again on every connect.
     */
    private var mBluetoothManager: BluetoothManager? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null
    /**
     * Written from GATT callbacks, IO coroutines and the main thread, so it is volatile.
     */
    @Volatile
    private var mBluetoothGatt: BluetoothGatt? = null
    /**
     * Holds BluetoothProfile state constants. It becomes STATE_CONNECTED only in connectSuccess,
     * after the MTU callback, not when the link itself comes up.
     */
    @Volatile
    private var mConnectionState: Int = 0

    /**
     * Both characteristics are set during service discovery. While characteristic_write is null,
     * sendMsg and writeMsg only log and drop the command.
     */
    private var characteristic_read: BluetoothGattCharacteristic? = null
    private var characteristic_write: BluetoothGattCharacteristic? = null

    /**
     * The queue head as last peeked by receiverMsg.
     */
    private var sendData: SendMsgEvent? = null
    /**
     * The head is the command awaiting a reply. clearMsgQueue swaps in a new instance.
     */
    var msgQueue: LinkedBlockingQueue<SendMsgEvent> = LinkedBlockingQueue()
    @Volatile
    private var sendBytes: ByteArray = byteArrayOf()
    /**
     * A live job means the head is still awaiting a reply, so writeMsg(0) does not write a newly
     * queued command.
     */
    private var timeoutJob: Job? = null
    private var canSendCmd = true

    @Volatile
    var resetCount = 1          //蓝牙指令检测次数
    /**
     * Auto-reconnect budget. A successful link refills it to RE_COUNT, connectAddress sets it to
     * RE_CONNECT_COUNT, and each reConnect attempt uses one unit.
     */
    private var reConnectCount = RE_COUNT

    /**
     * Set by connectSuccess and cleared by releaseGatt. BluetoothBinder.hasDevice reports it.
     */
    private var connectDevice : BluetoothDevice? = null

    /**
     * A bind whose intent carries "address" starts a connection with the smaller reconnect budget.
     * The !! throws if the extra is present but not a non-null String.
     */
    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        if(intent.hasExtra("address")){
            val address: String = intent.getStringExtra("address")!!
            connectAddress(address)
        }
        return mBinder
    }

    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
        // Without a default adapter only a toast is shown; the service is still created and
        // registered.
        if (!BluetoothAdapter.getDefaultAdapter().let {
                it != null
            }) {
            ToastTools.showShort(R.string.bluetooth_not_support_ble)
        }
    }

    /**
     * Removes any pending reset of loadedVolWait and clears both flags directly.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mHandler.removeCallbacksAndMessages(null)
        BaseApplication.instance.isVolLogFinish = false
        BaseApplication.instance.loadedVolWait = false
        Log.e(TAG, "core service destroy")
    }

    // GATT callbacks
    private val mGattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {

        // connection status change
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // status: `BluetoothGatt.GATT_SUCCESS` means perform operation success
            //
            // newState: `BluetoothProfile.STATE_CONNECTED` means connected
            //           `BluetoothProfile.STATE_DISCONNECTED` means disconnected
            Log.w(TAG, "======= status:$status, newState:$newState")
            // Discovery starts here, but the connection counts as ready only after onMtuChanged.
            // Auto-connect is switched on and the reconnect budget refilled to 10.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "蓝牙连接:======= status:$status, newState:$newState")
                Log.i(TAG, "服务发现:${gatt.discoverServices()}")
                SharedManager.setAutoConnect(true)
                SharedManager.setHasBatteryRest(false)
                reConnectCount = RE_COUNT
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                XLog.tag(TAG).i("蓝牙断开")
                // Clearing the queue also cancels the running timeout, so no retry writes after
                // the drop.
                clearMsgQueue()
                BluetoothTool().refreshDeviceCache(gatt)
                // Status 133 during connecting: the address is saved and auto-connect enabled so
                // reConnect retries this device, and no 602 event is posted. Any other drop clears
                // sn and posts 602.
                if (status==133&&mConnectionState==BluetoothProfile.STATE_CONNECTING){
                    SharedManager.setAutoConnect(true)
                    SharedManager.setDeviceAddress(gatt.device.address)
                    XLog.tag(TAG).w("连接过程出现断开133,需要重新连接")
                }else{
                    mConnectionState =
                        BluetoothProfile.STATE_DISCONNECTED
                    sn = ""
                    EventBus.getDefault().post(
                        BluetoothConnectEvent(
                            602
                        )
                    )
                }
                // releaseGatt sets the state to disconnected when a gatt is still held, which
                // reConnect requires before it retries after one second.
                gatt.close()
                releaseGatt()
                reConnect()
            } else if (status==133) {
                releaseGatt()
                Log.i(TAG, "133自动重连")
                reConnect()
            }
        }

        // new services discovered
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Every service is scanned. The device name picks which UUID pair is searched, and
                // a later match overwrites an earlier one.
                gatt.services?.let {
                    for (service in it) {
                        if(BluetoothType.isJS2000DeviceName(gatt.device.name)){
                            js2000GattService(service,gatt)
                        }else{
                            coreGattService(service,gatt)
                        }
                    }
                }
                // Without a write characteristic the link is dropped, which reaches the
                // disconnected branch above. Otherwise, after 100 ms, an MTU of 150 is requested,
                // and the rest of the set-up waits for onMtuChanged.
                lifecycleScope.launch {
                    if (characteristic_write == null) {     //读取不到特征值
                        XLog.w("读取不到特征值,断开连接")
                        disconnect()
                        return@launch
                    }
                    delay(100)
                    val requestMtu = gatt.requestMtu(150)
                    Log.w(TAG, "requestMtu 150: $requestMtu")
                }
            }else {
                Log.w(TAG, "onServicesDiscovered received: $status")
            }
        }

        fun js2000GattService(service: BluetoothGattService,gatt: BluetoothGatt){
            // Services tagged 1800 or 1801 are skipped. The UUID text only has to contain "2b10"
            // (read, with local notifications on) or "2b11" (write) anywhere.
            if (ByteUtils.getTag(service.uuid) == "1800" || ByteUtils.getTag(service.uuid) == "1801") return
            service.characteristics.forEach { characteristic ->
                if (characteristic.uuid.toString().contains("2b10")) {
                    characteristic_read = characteristic
                    mBluetoothGatt!!.setCharacteristicNotification(characteristic, true)
                } else if (characteristic.uuid.toString().contains("2b11")) {
                    characteristic_write = characteristic
                }
            }
        }

        fun coreGattService(service: BluetoothGattService,gatt: BluetoothGatt){
            // Same scan as js2000GattService, with "ff00" for read and "fec1" for write.
            if (ByteUtils.getTag(service.uuid) == "1800" || ByteUtils.getTag(service.uuid) == "1801") return
            service.characteristics.forEach { characteristic ->
                if (characteristic.uuid.toString().contains("ff00")) {
                    characteristic_read = characteristic
                    mBluetoothGatt!!.setCharacteristicNotification(characteristic, true)
                } else if (characteristic.uuid.toString().contains("fec1")) {
                    characteristic_write = characteristic
                }
            }
        }

        // callback after Android System set MTU
        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            // connectSuccess and initCmd run whatever the status value is.
            super.onMtuChanged(gatt, mtu, status)
            XLog.i("bluetooth success set mtu: $mtu")
            lifecycleScope.launch {
                connectSuccess(gatt)
                initCmd()
            }
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            // Every write is logged except those with command type CF 02.
            if (!characteristic.value.copyOfRange(6,8).contentEquals(byteArrayOf(0xCF.toByte(),0x02))){
                XLog.tag("bluetooth_tag").i("onCharacteristicWrite发送数据 => ${ByteUtils.getTag(characteristic.uuid)}, ${ByteUtils.toHexString(characteristic.value)}")
            }
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic
        ) {
            // Values shorter than 8 bytes get an empty type and are always logged. CF 02 and DD 03
            // frames are not logged, but all values go on to readChar.
            val typeHex = if (characteristic.value.size >= 8) ByteUtils.toHexString(characteristic.value.copyOfRange(6,8)) else ""
            if (!typeHex.contentEquals("CF 02")){
            if (!typeHex.contentEquals("DD 03")) {
                XLog.tag("bluetooth_tag").w("onCharacteristicChanged收到数据 <= ${ByteUtils.getTag(characteristic.uuid)}, ${ByteUtils.toHexString(characteristic.value)}")
            }
            }
            readChar(characteristic)
        }

    }
    /**
     * Fragments of a frame whose header has arrived but whose full length has not yet been
     * reached.
     */
    private val readDataBuffer: ArrayList<ByteArray> = ArrayList()
    /**
     * Last received command type as hex text, such as "FE 03".
     */
    private var typeBytes: String = ""
    @Synchronized
    private fun readChar(characteristic: BluetoothGattCharacteristic) {
        val bytes = characteristic.value
        if (bytes.size > 1 && (bytes[0] != 0.toByte() || bytes[1] != 0.toByte())) {
            if (bytes[0] == 0x55.toByte() && bytes[1] == 0xAA.toByte()) {
                readDataBuffer.apply {
                    if (size > 0) {
                        clear()
                    }
                }
                if (bytes.size > 3) {
                    val size = ByteUtils.bytesToInt(byteArrayOf(bytes[2], bytes[3]))
                    if (bytes.size == size + 2) {
                        EventBus.getDefault().post(
                            BluetoothMsgEvent(
                                characteristic.value
                            )
                        )
                        receiverMsg(characteristic.value)
                        return
                    } else if (bytes.size < size + 2) {
                        readDataBuffer.add(bytes)
                        return
                    }
                }
            } else if (readDataBuffer.size > 0) {
                readDataBuffer.add(bytes)
                var data = byteArrayOf()
                readDataBuffer.forEach {
                    data += it
                }
                val size = ByteUtils.bytesToInt(byteArrayOf(data[2], data[3]))
                if (data.size == size + 2) {
                    Log.w(TAG, "数据拼接: ${ByteUtils.toHexString(data)}")
                    EventBus.getDefault().post(
                        BluetoothMsgEvent(
                            data
                        )
                    )
                    receiverMsg(data)
                } else if (data.size > size + 2) {
                    readDataBuffer.clear()
                }
            }
        }
    }

    /**
     * Frames under 8 bytes carry no command type and are ignored. The type is compared as hex
     * text.
     */
    private fun receiverMsg(byteArray: ByteArray) {
        if (byteArray.size < 8) return
        // Bytes 6..7 are the command type. A reply whose type equals that of the queue head
        // acknowledges it, so the head is removed and the next queued command is written. When the
        // timeout gave the head up meanwhile, it has already removed it and written the next one.
        typeBytes = ByteUtils.toHexString(byteArray.copyOfRange(6, 8))       //指令类型
        sendData = msgQueue.peek()
        sendData?.let { data ->
            if (TextUtils.equals(
                    ByteUtils.toHexString(
                        data.bytes.copyOfRange(
                            6,
                            8
                        )
                    ), typeBytes
                )
            ) {        //判断是否是发送的指定指令接受值
                // remove fails when the timeout already took the head off, and then writeMsg(3) is
                // skipped so the next command is not written twice.
                if (msgQueue.remove(data)) {
                    writeMsg(3)                  //回调发送项的结果
                }
            }
        }
        // 处理返回的数据
        when {
            typeBytes.contentEquals("DD 03") -> getVolDD03(byteArray)
            typeBytes.contentEquals("FF 01") -> getVersionInfo(byteArray)
            typeBytes.contentEquals("FF 02") -> getSN(byteArray)
            typeBytes.contentEquals("FF 03") -> getDeviceCode(byteArray)
            typeBytes.contentEquals("FE 03") -> getVol(byteArray)
            typeBytes.contentEquals("FE 04") -> getSoftCode(byteArray)
        }
    }

    private fun getVol(byteArray: ByteArray) {// 电压
        // Only the first value returned by checkReadMoreVol is posted.
        val vols = BTCoreCheckCmd.checkReadMoreVol(byteArray)
        if (vols.isNotEmpty()) {
            EventBus.getDefault().post(BluetoothVolEvent(vol = vols[0]))
        }
    }

    /**
     * Bytes 8..11 are seconds, 12..13 millivolts and 14..15 milliseconds. Millivolts 12345 give
     * 12.345 V. Seconds 1000 and millis 250 give a time of 1000250.
     */
    private fun getVolDD03(byteArray: ByteArray) {// 电压
        if (byteArray.size < 16) return
        val volBytes = byteArray.copyOfRange(12, 14)
        val secondsBytes = byteArray.copyOfRange(8, 12)
        val millisBytes = byteArray.copyOfRange(14, 16)
        val volValue = ByteUtils.bytesToInt(volBytes) / 1000f
        val seconds = ByteUtils.bytesToLong(secondsBytes)
        val millis = ByteUtils.bytesToLong(millisBytes)
        val time = seconds * 1000 + millis
        // The event is posted for every reading. Only readings of 6 V or more are stored.
        EventBus.getDefault().post(BluetoothVolEvent(vol = volValue, volTime = time))

        //电压数据过低忽略
        if (volValue < 6f) return
        // The insert runs on IO. The value is rounded to two decimals with an English locale so
        // parsing sees a dot: 12.345 is stored as "12.35", then 12.35f.
        lifecycleScope.launch(Dispatchers.IO) {
            AppDatabase.getInstance(baseContext)
                .volDao().insert(VoltageEntity().apply {
                    userId = UserInfoManager.getUserId()
                    vol = String.format(Locale.ENGLISH, "%.2f", volValue).toFloat()
                    sn = BaseApplication.instance.bluetoothService?.sn ?: ""
                    createTime = time
                    updateTime = System.currentTimeMillis()
                })
        }
    }

    // SN
    private fun getSN(byteArray: ByteArray) {
        // Byte 8 is a status where 0 means success. The text runs from byte 9 up to, but not
        // including, the last byte and is decoded with the default charset.
        if (byteArray.size < 10) return
        if (byteArray[6] == 0xFF.toByte() &&
            byteArray[7] == 0x02.toByte() &&
            byteArray[8] == 0x00.toByte()
        ) {// read SN
            val snBytes = byteArray.copyOfRange(9, byteArray.size - 1)
            sn = String(snBytes)
            SharedManager.setDeviceSn(sn)
            XLog.i("SN: $sn")
        } else {
            var errorTip = CoreErrorStatus().errorTip(byteArray)
            XLog.w("获取SN异常 errorStatus: ${byteArray[8]}, $errorTip")
        }
    }

    // DEVICE CODE
    private fun getDeviceCode(byteArray: ByteArray) {
        //读取序列号
        if (byteArray.size < 10) return
        // Same layout as getSN, for the device code.
        if (byteArray[6] == 0xFF.toByte() &&
            byteArray[7] == 0x03.toByte() &&
            byteArray[8] == 0x00.toByte()
        ) {
            val deviceCodeBytes = byteArray.copyOfRange(9, byteArray.size - 1)
            deviceCode = String(deviceCodeBytes)
            XLog.i("deviceCode: $deviceCode")
        } else {
            //err_status
            var errorTip = CoreErrorStatus().errorTip(byteArray)
            XLog.w("获取随机号异常 errorStatus: ${byteArray[8]}, $errorTip")
        }
    }

    // APP版本
    private fun getVersionInfo(byteArray: ByteArray) {
        //读取版本信息
        if (byteArray.size < 11) return
        // Byte 9 is a one-byte code turned into text, and the name runs from byte 10 to before the
        // last byte. Replies that fail the check are dropped without a log.
        if (byteArray[6] == 0xFF.toByte() &&
            byteArray[7] == 0x01.toByte() &&
            byteArray[8] == 0x00.toByte()
        ) {
            val verNameBytes = byteArray.copyOfRange(10, byteArray.size - 1)
            val verCodeBytes = byteArray.copyOfRange(9, 10)
            versionCode = String(verCodeBytes)
            versionName = String(verNameBytes)
            SharedManager.setDeviceVersion(versionName)
            XLog.i("蓝牙设备 versionCode: $versionCode, versionName: $versionName")
            EventBus.getDefault().post(CoreVersionEvent(200, versionName))
        }
    }

    // SOFT CODE & FIRMWARE
    private fun getSoftCode(byteArray: ByteArray) {
        if (byteArray.size < 10) return
        // Byte 9 is the soft-code length n, and byte 10+n is the firmware length m. With n = 4:
        // soft code is bytes 10..13 and byte 14 holds m. With m = 3: firmware is bytes 15..17,
        // which needs at least 18 bytes.
        val i = 10 + (byteArray[9].toInt() and 0xFF)
        val size = if (i < byteArray.size) byteArray[i].toInt() and 0xFF else -1
        // size is -1 when byte i is past the end, so the check fails instead of reading out of
        // range.
        if (byteArray[6] == 0xFE.toByte() &&
            byteArray[7] == 0x04.toByte() &&
            byteArray[8] == 0x00.toByte() &&
            size >= 0 && i + size + 1 <= byteArray.size
        ) {
            softCode = String(byteArray.copyOfRange(10, i))
            firmware = String(byteArray.copyOfRange(i + 1, i + size + 1))
            SharedManager.setDeviceSoftCode(softCode)
            SharedManager.setDeviceFirmwareCode(firmware)
            XLog.i("蓝牙设备 softCode: $softCode, firmware: $firmware")
        } else {
            var errorTip = CoreErrorStatus().errorTip(byteArray)
            XLog.w("获取软件编码异常 errorStatus: ${byteArray[8]}, $errorTip")

            //请求soft_code失败后 手动设置软件编码
            softCode = "V2200Plus_FirmwareSW"
            firmware = ""
            SharedManager.setDeviceSoftCode(softCode)
            SharedManager.setDeviceFirmwareCode(firmware)
        }
    }

    /**
     * Count 0 means one direct write that does not use the queue, the timeout or a reply match.
     * Any other count queues the command and lets writeMsg decide whether to write it now.
     */
    private fun sendMsg(event: SendMsgEvent) {
        val count = event.count
        if (count == 0) {  // 不是连续重发
            sendMsg(event.bytes)
        } else {
            msgQueue.offer(event)
            writeMsg(0)
        }
    }

    /**
     * Main-looper handler used only for the delayed loadedVolWait reset. onDestroy removes its
     * callbacks.
     */
    private var mHandler:Handler = Handler(Looper.getMainLooper())
    /**
     * Writes once, with no reply wait or retry.
     */
    private fun sendMsg(bytesMsg: ByteArray) {
        // check `characteristic_write` wheather be null
        characteristic_write?.let {
            it.value = bytesMsg//发送数据
            mBluetoothGatt!!.writeCharacteristic(characteristic_write)
        } ?: run {
            Log.e(TAG, "send msg error: 请连接蓝牙")
            return
        }
    }

    /**
     * Each call runs in a new IO coroutine. Types 1–3 first cancel the running timeout, an empty
     * queue ends the call, and every write starts a new timeout for the head's own timeout value.
     */
    internal fun writeMsg(type: Int) {// 0:加入队列 1:发送数据 2:连续发送失败 3:发送成功
        CoroutineScope(Dispatchers.IO).launch {
            // check `characteristic_write` wheather be null
            characteristic_write?.let {
                if (type == 1 || type == 2 || type == 3) {  //发送和停止发送时取消定时器
                    timeoutCancel()
                }
                // 消息出队 -> peek
                if (msgQueue.peek() == null) {
                    return@launch
                } else {
                    val event = msgQueue.peek()
                    when (type) {
                        0 -> synchronized(this@BluetoothLeService) {        // 加入队列
                            // A newly queued command is written only when no timeout is running.
                            // Otherwise it waits until the current head is acknowledged or given
                            // up. The lock makes the check and the timeout it starts one step, so
                            // two commands queued together do not both write the head.
                            if (timeoutJob == null || (timeoutJob != null && !timeoutJob!!.isActive)) {
                                // 设置数据
                                it.value = event!!.bytes
                                //发送次数
                                resetCount = event.count
                                // 把需要发送的数据 写进特征值，并写入内存,发送
                                mBluetoothGatt!!.writeCharacteristic(characteristic_write)
                                timeoutCheck(event.timeout)
                            }
                        }
                        // Resends the same head without refilling resetCount, so each timeout
                        // counts down toward giving up.
                        1 -> {        //超时重发
                            it.value = event!!.bytes//发送数据
                            mBluetoothGatt!!.writeCharacteristic(characteristic_write)
                            timeoutCheck(event.timeout)
                        }
                        // The old head has been removed, so this head is a new command and its
                        // count refills resetCount.
                        2, 3 -> {        //连续发送失败
                            it.value = event!!.bytes//发送数据
                            //发送次数
                            resetCount = event.count
                            mBluetoothGatt!!.writeCharacteristic(characteristic_write)
                            timeoutCheck(event.timeout)
                        }
                    }
                }
            } ?: run {
                Log.e(TAG, "send msg error: 请连接蓝牙")
            }
        }
    }

    /**
     * The coroutine closes any earlier gatt and waits 300 ms before opening the new one. It uses a
     * direct, non-auto connection and forces LE transport from API 23 on. The state becomes
     * CONNECTING only after connectGatt returns.
     */
    @Synchronized
    fun connect(address: String) {
        if (!initialize()) {
            XLog.tag(TAG).e("BluetoothAdapter initialized error")
            return
        }
        lifecycleScope.launch {
            mBluetoothGatt?.close()
            delay(300)

            val device = mBluetoothAdapter!!.getRemoteDevice(address)
            // try to connect to the device
            if (device == null) {
                XLog.tag(TAG).w("Device not found.  Unable to connect.")
                return@launch
            }
            mBluetoothGatt = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                device.connectGatt(this@BluetoothLeService, false, mGattCallback, BluetoothDevice.TRANSPORT_LE)
            } else {
                device.connectGatt(this@BluetoothLeService, false, mGattCallback)
            }
            mConnectionState = BluetoothProfile.STATE_CONNECTING
        }
    }

    /**
     * Called from onMtuChanged. Marks the link connected, stores the device here and in
     * BaseApplication, and posts 601.
     */
    fun connectSuccess(gatt: BluetoothGatt) {
        mConnectionState = BluetoothProfile.STATE_CONNECTED
        connectDevice = gatt.device
        BaseApplication.instance.connectDevice = gatt.device
        EventBus.getDefault().post(BluetoothConnectEvent(601,gatt.device))
        XLog.i("连接蓝牙设备: ${gatt.device.name}, address: ${gatt.device.address}")
    }

    fun initialize(): Boolean {
        if (mBluetoothManager == null) {
            // The manager is fetched only once, while the adapter is read again on each call.
            mBluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.")
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager!!.adapter;
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.")
            return false
        }
        return true
    }

    /**
     * Only asks for a disconnect. Clean-up, event posting and any reconnect happen in the
     * disconnected callback.
     */
    override fun disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized")
            return
        }
        mBluetoothGatt!!.disconnect()

    }

    /**
     * Clearing characteristic_write makes later sends log an error instead of writing. It also
     * resets connectDevice and the state.
     */
    override fun releaseGatt() {
        if (mBluetoothGatt == null) {
            return
        }
        if (characteristic_write != null) {
            characteristic_write = null//为了回调报错的文本提示
        }
        mBluetoothGatt!!.disconnect()
        mBluetoothGatt!!.close()
        mBluetoothGatt = null
        connectDevice = null
        mConnectionState = BluetoothProfile.STATE_DISCONNECTED
    }

    override fun resetBluetooth(){

    }

    /**
     * After one second it retries the saved address, but only if auto-connect is on, the UI is
     * active, the link is not connected and budget is left. With a budget of 3 from
     * connectAddress, at most three tries happen before a success refills it.
     */
    private fun reConnect(){
        lifecycleScope.launch {
            delay(1000)
            if (SharedManager.getAutoConnect()&&BaseApplication.instance.uiActive&&mConnectionState!=BluetoothProfile.STATE_CONNECTED&&reConnectCount>0){
                val lastAddress = SharedManager.getDeviceAddress()
                if (!TextUtils.isEmpty(lastAddress)){
                    try {
                        XLog.tag(TAG).i("自动重连")
                        connect(lastAddress)
                        reConnectCount--
                    } catch (e: Exception) {
                        XLog.e("自动重连 异常:"+e.message)
                    }
                }
            }
        }
    }

    /**
     * Starting a timeout cancels the previous one. When it expires, resetCount drops. At 0 a
     * BluetoothRespEvent(1) is posted and the captured command is removed only if still queued,
     * then writeMsg(2) writes the next one. Above 0, writeMsg(1) resends the head.
     */
    private fun timeoutCheck(time: Long) {
        timeoutCancel()
        // The command this timeout is for; a reply may have removed it meanwhile.
        val sent = msgQueue.peek()
        timeoutJob = lifecycleScope.launch(Dispatchers.IO) {
            delay(time)
            resetCount -= 1
            if (resetCount == 0) {
                XLog.e("蓝牙指令连续重传尚未读取消息 bytes:" + msgQueue.peek())
                Log.w(TAG,"蓝牙指令连续重传尚未读取消息 bytes:" + msgQueue.peek())
                EventBus.getDefault().post(BluetoothRespEvent(1))//重发结果
                if (msgQueue.remove(sent)) writeMsg(2)
            } else {
                XLog.w("蓝牙指令超时重发")
                Log.i(TAG, "${Thread.currentThread().name}蓝牙指令超时重发")
                writeMsg(1)
            }
        }
    }

    /**
     * The job is nulled only if it was still active. A finished job stays, and writeMsg(0) treats
     * an inactive job like none.
     */
    private fun timeoutCancel() {
        if (timeoutJob != null && timeoutJob!!.isActive) {
            timeoutJob!!.cancel()
            timeoutJob = null
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun actionBlueToothConnect(event: CBConnectEvent) {
        // Action 1 connects to the saved address without changing the reconnect budget, and action
        // 2 disconnects. Other values are ignored.
        when (event.connectAction) {
            1 -> {
                Log.w(TAG, "连接蓝牙")
                val address = SharedManager.getDeviceAddress()
                if (!TextUtils.isEmpty(address)) {      //连接上次连接蓝牙
                    Log.w(TAG, "自动连接蓝牙:$address")
                    connect(address)
                } else {
                    Log.w(TAG, "不自动连接蓝牙")
                }
            }
            2 -> {
                Log.w(TAG, "断开蓝牙")
                disconnect()
            }
        }

    }           //连接,断开蓝牙

    //发送消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun actionBlueToothSendMsg(sendMsgEvent: SendMsgEvent) {
        //装载发送指令
        val sendMsgBytes = sendMsgEvent.bytes
        sendMsg(sendMsgEvent)
        val typeStr = ByteUtils.toHexString(byteArrayOf(sendMsgBytes[6], sendMsgBytes[7]))
        // Type DE 06 sets loadedVolWait for 12 seconds, and the handler then clears it.
        if (typeStr == "DE 06") {
            BaseApplication.instance.loadedVolWait = true
            mHandler.postDelayed({
                BaseApplication.instance.loadedVolWait = false
            }, 12000)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bluetoothMsg(bluetoothMsgEvent: BluetoothReqEvent) {
        // Only action 1 is handled; it empties the queue.
        if (bluetoothMsgEvent.action == 1) {
            clearMsgQueue()
        }
    }

    //清空消息队列
    private fun clearMsgQueue() {
        // A new instance replaces the queue. Cancelling the timeout stops a pending retry or
        // give-up from acting on the dropped head.
        msgQueue.clear()
        msgQueue = LinkedBlockingQueue()
        Log.w("123", "消息队列-清空指令")
        timeoutCancel()
    }

    fun initCmd(){
        // Start-up queries are spaced by delays so each write and reply can finish. Version and
        // device code are sent once more if they are still empty after their wait.
        lifecycleScope.launch {
            delay(300)
            sendMsg(BTCoreCmd.versionCmd())
            delay(300)
            if (versionName.isEmpty()) {
                sendMsg(BTCoreCmd.versionCmd())
                delay(300)
            }
            sendMsg(BTCoreCmd.snCmd())
            delay(300)
            sendMsg(BTCoreCmd.codeCmd())
            delay(150)
            if (deviceCode.isEmpty()) {
                sendMsg(BTCoreCmd.codeCmd())
                delay(150)
            }
            sendMsg(BTCoreCmd.readVolCmd(1))
            delay(150)
            sendMsg(BTCoreCmd.softCodeCmd())
        }
    }

    /**
     * True only after the MTU callback has run connectSuccess, and false again after releaseGatt
     * or a non-133 disconnect.
     */
    override fun isConnect(): Boolean {
        return mConnectionState == BluetoothProfile.STATE_CONNECTED
    }

    fun connectAddress(address:String){
        reConnectCount = RE_CONNECT_COUNT
        connect(address)
    }

    private val mBinder = BluetoothBinder()

    /**
     * Hands bound clients the service instance. hasDevice is true from connectSuccess until
     * releaseGatt.
     */
    inner class BluetoothBinder : Binder() {
        fun getService(): BluetoothLeService {
            return this@BluetoothLeService
        }
        fun hasDevice() :Boolean{
            return connectDevice != null
        }

    }



    companion object {
        internal const val TAG: String = "BluetoothLeService"
        private const val RE_COUNT = 10
        private const val RE_CONNECT_COUNT = 3
    }
    /**
     * Answers a status query by posting the current canSendCmd value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getSendStatus(event: CBQueryCanSendCmdStatus) {
        EventBus.getDefault().post(CBGetCanSendCmdStatus(canSendCmd = canSendCmd))
    }       //当前是否可以发送指令

}
