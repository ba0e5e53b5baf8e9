package com.dorritro.lib.core.bluetooth.bean

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice

/** A device found by a scan. */
@SuppressLint("MissingPermission")
class SearchResult(val device: BluetoothDevice) {
    val name: String? get() = device.name
}
