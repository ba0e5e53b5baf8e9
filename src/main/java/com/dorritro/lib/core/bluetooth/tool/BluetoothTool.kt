package com.dorritro.lib.core.bluetooth.tool

import android.bluetooth.BluetoothGatt

class BluetoothTool {

    /** Drops the system's cached services of the device (hidden BluetoothGatt.refresh()). */
    fun refreshDeviceCache(gatt: BluetoothGatt): Boolean = try {
        gatt.javaClass.getMethod("refresh").invoke(gatt) as Boolean
    } catch (e: Exception) {
        false
    }
}
