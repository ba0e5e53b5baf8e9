package com.dorritro.module.battery.ota.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.dorritro.module.battery.ota.fundation.OtaSetting
import com.dorritro.module.battery.ota.fundation.StatusCode
import com.dorritro.module.battery.ota.util.Arrays

/**
 * Stand-in for the BLE OTA library's Device (the outside library is not served here), not the app's
 * code. [connect] opens a GATT link (states as BluetoothProfile's, connected once services and MTU
 * are known); [startOta] sends the image in the tester's upgrade frames (55 AA, length, inverted
 * length, command, data, XOR): CF 01 size and type, CF 02 byte offset + packet + CRC-16/MODBUS low
 * byte first, CF 03 the image's CRC. After every readInterval packets it waits until each is
 * acknowledged (status 0), reporting progress, and ends in SUCCESS or a failure code.
 */
class Device(private val context: Context) {

    interface DeviceStateCallback {
        fun onConnectionStateChange(device: Device?, state: Int)
        fun onOtaStateChanged(device: Device?, statusCode: StatusCode?)
        fun onOtaProgressUpdate(progress: Int)
    }

    private var callback: DeviceStateCallback? = null
    private val handler = Handler(Looper.getMainLooper())
    private var running = false
    private var gatt: BluetoothGatt? = null
    private var write: BluetoothGattCharacteristic? = null
    private var mtu = 23
    private var image = ByteArray(0)
    private var size = 1
    private var count = 0
    private var interval = 1
    private var sent = 0
    private var acked = 0
    private var window = 0

    fun setDeviceStateCallback(callback: DeviceStateCallback?) {
        this.callback = callback
    }

    fun connect(device: BluetoothDevice) {
        callback?.onConnectionStateChange(this, BluetoothProfile.STATE_CONNECTING)
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    fun startOta(setting: OtaSetting) {
        running = true
        val service = gatt?.getService(setting.serviceUUID)
        write = service?.getCharacteristic(setting.characteristicUUID)
        val notify = service?.characteristics?.firstOrNull { it.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0 }
        if (write == null || notify == null) return end(StatusCode.FAIL_SERVICE)
        gatt!!.setCharacteristicNotification(notify, true)
        image = setting.firmwareData
        interval = setting.readInterval.coerceAtLeast(1)
        size = mtu - 3 - 15
        count = (image.size + size - 1) / size
        sent = 0
        acked = 0
        // No version string: the image names its own.
        send(1, int(image.size) + ByteArray(4))
    }

    /** Forgets the callback; with [disconnect] also closes the link (no state is reported). */
    fun clearAll(disconnect: Boolean) {
        callback = null
        running = false
        if (!disconnect) return
        gatt?.disconnect()
        gatt?.close()
        gatt = null
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) g.discoverServices()
            if (newState != BluetoothProfile.STATE_DISCONNECTED) return
            g.close()
            callback?.onConnectionStateChange(this@Device, newState)
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            if (!g.requestMtu(247)) onMtuChanged(g, 23, BluetoothGatt.GATT_SUCCESS)
        }

        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
            this@Device.mtu = mtu
            callback?.onConnectionStateChange(this@Device, BluetoothProfile.STATE_CONNECTED)
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            // The next packet goes once this write is done, outside the callback.
            if (status != BluetoothGatt.GATT_SUCCESS) end(StatusCode.FAIL_WRITE) else if (window > 0) handler.post { packet() }
        }

        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic) = reply(c.value)
    }

    private fun reply(v: ByteArray) {
        if (!running || v.size < 9 || v[6] != 0xCF.toByte()) return
        if (v[8] != 0.toByte()) {
            Log.w("ota", "refused: " + Arrays.bytesToHexString(v, " "))
            return end(StatusCode.FAIL_REFUSED)
        }
        when (v[7].toInt()) {
            1 -> window()
            2 -> {
                acked++
                callback?.onOtaProgressUpdate(acked * 100 / count)
                if (acked == sent) if (sent == count) send(3, crc(image)) else window()
            }
            3 -> end(StatusCode.SUCCESS)
        }
    }

    private fun window() {
        window = minOf(interval, count - sent)
        if (window > 0) packet()
    }

    private fun packet() {
        if (!running) return
        window--
        val at = sent++ * size
        val bs = image.copyOfRange(at, minOf(at + size, image.size))
        send(2, int(at) + bs + crc(bs))
    }

    private fun send(cmd: Int, data: ByteArray) {
        val len = data.size + 7
        val body = byteArrayOf((len shr 8).toByte(), len.toByte(), (len shr 8).inv().toByte(), len.inv().toByte(), 0xCF.toByte(), cmd.toByte()) + data
        write!!.value = byteArrayOf(0x55, 0xAA.toByte()) + body + body.fold(0) { a, b -> a xor b.toInt() }.toByte()
        if (gatt?.writeCharacteristic(write) != true) end(StatusCode.FAIL_WRITE)
    }

    private fun end(code: StatusCode) {
        if (!running) return
        running = false
        callback?.onOtaStateChanged(this, code)
    }

    private fun int(v: Int) = byteArrayOf((v shr 24).toByte(), (v shr 16).toByte(), (v shr 8).toByte(), v.toByte())

    private fun crc(bytes: ByteArray): ByteArray {
        var c = 0xFFFF
        bytes.forEach { b ->
            c = c xor (b.toInt() and 0xFF)
            repeat(8) { c = if (c and 1 != 0) (c ushr 1) xor 0xA001 else c ushr 1 }
        }
        return byteArrayOf(c.toByte(), (c shr 8).toByte())
    }
}
