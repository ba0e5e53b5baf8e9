package com.dorritro.lib.core.bluetooth.bean

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice

/** A device found by a scan; results of one device are equal. */
@SuppressLint("MissingPermission")
data class SearchResult(val device: BluetoothDevice) {
    val name: String? get() = device.name
}
