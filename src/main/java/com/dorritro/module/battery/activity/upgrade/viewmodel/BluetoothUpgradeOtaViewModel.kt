/*
 * Runs a Bluetooth LE firmware upgrade. startTask drops the app's normal link, then loads and
 * checks a firmware image, and only then connects an OTA Device. That Device's callback starts the
 * transfer once connected, and reports progress through sendProcessLiveData and results through
 * updateLiveData, where -1 means failure and 302 means success with the new version. After
 * success, failure or disconnect, reConnectDevice hands the stored device address back to the
 * application's regular connection. A version event from EventBus also updates versionLiveData and
 * releases resetCountDownLatch.
 */
package com.dorritro.module.battery.activity.upgrade.viewmodel

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.bean.event.CoreVersionEvent
import com.dorritro.lib.core.bean.livedata.FirmwareInfoBean
import com.dorritro.lib.core.bean.livedata.UpdatePackageBean
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.tools.ToastTools
import com.dorritro.lib.core.tools.VersionTool
import com.dorritro.lib.core.utils.ByteUtils
import com.dorritro.lib.core.utils.ByteUtils.toHexString
import com.dorritro.module.battery.ota.ble.Device
import com.dorritro.module.battery.ota.fundation.OtaSetting
import com.dorritro.module.battery.ota.fundation.StatusCode

import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.CountDownLatch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BluetoothUpgradeOtaViewModel : BaseViewModel() {
    /**
     * Carries the package path and remote version set by startTask. readFirmware and the success
     * callback read them later.
     */
    private val bean = FirmwareInfoBean()
    /**
     * Both selection fields stay null unless set elsewhere. When null, startOta keeps OtaSetting's
     * default UUIDs.
     */
    private var selectedService: BluetoothGattService? = null
    private var selectedCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Assigned only by readFirmware. initOta connects only after that succeeds, so startOta never
     * reads it uninitialised.
     */
    private lateinit var firmwareData: ByteArray
    /**
     * The setup coroutine launched by startTask, kept so stop can cancel it.
     */
    private var job: Job? = null
    private var assetFile = "V2200Plus_V1.05.bin"
    /**
     * When true, firmware comes from the bundled asset and skips the header length check.
     */
    private var isLocalUpgrade = false

    val updateLiveData = MutableLiveData<UpdatePackageBean>()
    val sendProcessLiveData = MutableLiveData<Int>()

    private var upgradeVersionInfo = ""
    /**
     * Starts at one and is counted down once by the first matching version event. Later events do
     * not change it.
     */
    private var resetCountDownLatch = CountDownLatch(1)
    val versionLiveData = MutableLiveData<String>()


    /**
     * Delivered on the main thread. Only events whose action is 200 update the version.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getVersionEvent(event: CoreVersionEvent){
        if (event.action == 200){
            upgradeVersionInfo = VersionTool.getVersion(event.versionInfo)
            XLog.w("订阅到版本号: $upgradeVersionInfo")
            versionLiveData.postValue(upgradeVersionInfo)
            resetCountDownLatch.countDown()
        }
    }

    /**
     * Created on first use with the application instance, so it outlives no particular screen.
     */
    private val mDevice: Device by lazy {
        Device(BaseApplication.instance)
    }


    private var mDeviceStateCallback = object : Device.DeviceStateCallback {
        override fun onConnectionStateChange(device: Device?, state: Int) {
            Log.w("123", "ota device:$device, state:$state")
            when (state) {
                BluetoothProfile.STATE_CONNECTED -> {
                    XLog.tag("ota_tag").i("ota开始升级")
                    // Resets the progress bar to zero before the transfer starts.
                    sendProcessLiveData.postValue(0)
                    startOta()
                }
                BluetoothProfile.STATE_CONNECTING -> {
                    XLog.tag("ota_tag").i("ota正在连接")
                }
                BluetoothProfile.STATE_DISCONNECTING -> {
                    XLog.tag("ota_tag").w("ota正在断开")
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    XLog.tag("ota_tag").w("ota已断开")
                    // Any drop of the OTA link reports failure and returns the device to the
                    // normal connection.
                    updateLiveData.postValue(UpdatePackageBean(-1))
                    reConnectDevice()
                }
            }
        }

        override fun onOtaStateChanged(device: Device?, statusCode: StatusCode?) {
            Log.w("123", "ota device:$device, statusCode:$statusCode")
            // On success, releases the OTA device and waits five seconds before posting 302 with
            // the formatted remote version, then reconnects.
            if (statusCode == StatusCode.SUCCESS) {
                mDevice.clearAll(true)
                viewModelScope.launch {
                    delay(5000L)
                    updateLiveData.postValue(UpdatePackageBean(302, 0, VersionTool.getVersion(bean.remoteVersion)))
                    reConnectDevice()
                }
            } else if (statusCode!!.code >= 0x10) {
                XLog.e("第三方固件升级失败:${statusCode.desc}")
                updateLiveData.postValue(UpdatePackageBean(-1))
                reConnectDevice()
            }
        }

        override fun onOtaProgressUpdate(progress: Int) {
            Log.w("123", "固件升级:$progress%")
            sendProcessLiveData.postValue(progress)
        }
    }
    init {
        // Paired with the unregister in onCleared, so the view model stops receiving events once
        // cleared.
        EventBus.getDefault().register(this)
    }
    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
        mDevice.clearAll(true)
    }

    /**
     * Cancels only the setup coroutine. Once initOta has returned, the job is finished and the
     * upgrade continues through the device callbacks.
     */
    fun stop() {
        job?.apply {
            if (isActive) {
                cancel()
            }
        }
    }

    /**
     * 对外暴露开始升级的方法
     */
    fun startTask(path: String = "", remoteVersion: String = "1.00", isLocalUpgrade: Boolean = false) {
        this.isLocalUpgrade = isLocalUpgrade
        // Runs on IO because it sleeps, reads the firmware file and opens the Bluetooth
        // connection.
        job = viewModelScope.launch(Dispatchers.IO) {
            bean.upgradePackagePath = path
            bean.remoteVersion = remoteVersion
            Log.w("123", "获取固件文件路径:${bean.upgradePackagePath}")

            // The app's own service link is closed first, and the 1.5 second delay gives that
            // disconnect time before the OTA device connects to the same address.
            BaseApplication.instance.disconnectService()
            delay(1500)

            val selectedDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SharedManager.getDeviceAddress())
            initOta(selectedDevice)
        }
    }

    private fun initOta(device: BluetoothDevice) {
        // 先检测固件文件
        if (checkSelectedFile(bean.upgradePackagePath)) {
            mDevice.setDeviceStateCallback(mDeviceStateCallback)
            mDevice.connect(device)
        } else {
            XLog.e("固件文件校验不通过")
            updateLiveData.postValue(UpdatePackageBean(-1))
        }
    }

    private fun startOta() {
        // A chosen service without a characteristic aborts with a toast rather than sending to a
        // partly custom target.
        if (selectedService != null && selectedCharacteristic == null) {
            ToastTools.showShort("selected characteristic !")
            return
        }

        val otaSetting = OtaSetting()
        Log.w("123", "serviceUUID: ${otaSetting.serviceUUID}")
        Log.w("123", "characteristicUUID: ${otaSetting.characteristicUUID}")

        selectedService?.apply {
            otaSetting.serviceUUID = uuid
        }
        selectedCharacteristic?.apply {
            otaSetting.characteristicUUID = uuid
        }

        otaSetting.firmwareData = firmwareData
        // Passed straight to OtaSetting together with the firmware bytes.
        otaSetting.readInterval = 10
        Log.w("123", "mDevice.startOta(otaSetting)")

        mDevice.startOta(otaSetting)
    }


    fun reConnectDevice() {
        // Uses its own scope, not viewModelScope, so the reconnect still runs when called from
        // onCleared-adjacent paths or after the view model is gone.
        CoroutineScope(Dispatchers.IO).launch {
          val deviceAddress = SharedManager.getDeviceAddress()
          val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress)
          BaseApplication.instance.connectBluetooth(device)
        }
    }

    /**
     * 校验固件文件: true 校验通过/false 校验不通过
     */
    private fun checkSelectedFile(path: String?): Boolean {
        if (readFirmware(path)) {
            Log.w("123", "fw size:${firmwareData.size}")
            return true
        } else {
            XLog.w("文件无效")
            return false
        }
    }

    /**
     * Returns true only after firmwareData has been set. Read errors are logged and give false.
     */
    private fun readFirmware(fileName: String?): Boolean {
        try {
            val inputStream = if (isLocalUpgrade) {
                Utils.getApp().assets.open(assetFile)
            } else {
                FileInputStream(fileName)
            }
            val bytes = inputStream.readBytes()
            // The whole file is read into memory before any header check.
            inputStream.close()

            if (isLocalUpgrade) {
                // Asset images drop the first 45 header bytes with no length check.
                firmwareData = bytes.copyOfRange(45, bytes.size)
                return true
            }

            // Files of 45 bytes or fewer have no payload and fail.
            if (bytes.size > 45) {
                // 文件头: 5..13 版本号, 13..23 SKU, 23..27 固件长度, 固件数据从第45字节开始
                val versionBytes = bytes.copyOfRange(5, 13)
                val skuBytes = bytes.copyOfRange(13, 23)
                val lengthBytes = bytes.copyOfRange(23, 27)

                if (!StringUtils.isEmpty(SharedManager.getDeviceFirmwareCode())) SharedManager.getDeviceFirmwareCode()
                VersionTool.getVersion(bean.remoteVersion)
                // For example, a 1045-byte file passes only when bytes 23 to 26 decode to 1000.
                val dataLength = bytes.size - 45
                val firmwareLength = ByteUtils.bytesToInt(lengthBytes)
                if (dataLength != firmwareLength) {
                    XLog.w("校验SKU和Version不通过: " + String(skuBytes) + ", " + String(versionBytes) + "," + firmwareLength)
                    return false
                } else {
                    XLog.w("固件信息version: " + String(versionBytes) + ", sku: " + String(skuBytes) + ", len: " + firmwareLength)
                    // Only the payload after the 45-byte header is sent to the device.
                    firmwareData = bytes.copyOfRange(45, bytes.size)
                    return true
                }
            } else {

                return false
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Copies srcBytes into a zero-filled buffer the size of checkBytes and compares the whole
     * buffer. For example, an 8-byte source against a 10-byte check matches only if the check ends
     * in two zero bytes. A source longer than the check throws, which is caught and gives false.
     */
    private fun checkSKUBytes(checkBytes: ByteArray, srcBytes: ByteArray): Boolean {
        var isSame = false
        try {
            val buffer = ByteArray(checkBytes.size)
            srcBytes.copyInto(buffer, 0, 0, srcBytes.size)
            isSame = checkBytes.contentEquals(buffer)
        } catch (e: Exception) {
            XLog.e("检测固件信息SKU异常: " + e.message)
        }
        return isSame
    }

    /**
     * Compares only the first five bytes. If either array has fewer than five bytes, the copy
     * throws, which is caught and gives false.
     */
    private fun checkVersionBytes(checkBytes: ByteArray, srcBytes: ByteArray): Boolean {
        var isSame = false
        try {
            val buffer = ByteArray(checkBytes.size)
            srcBytes.copyInto(buffer, 0, 0, 5)
            XLog.e("checkBytes: " + checkBytes.toHexString() + ", srcBytes: " + srcBytes.toHexString())
            XLog.e("checkBytes: " + String(checkBytes) + ", srcBytes: " + String(srcBytes))

            isSame = checkBytes.copyOfRange(0, 5).contentEquals(buffer.copyOfRange(0, 5))
        } catch (e: Exception) {
            XLog.e("检测固件信息Version异常: " + e.message)
        }
        return isSame
    }

    companion object {
        private const val SKU = "TD52130147"
        private const val SN = "BT012AAG100001"
    }


}
