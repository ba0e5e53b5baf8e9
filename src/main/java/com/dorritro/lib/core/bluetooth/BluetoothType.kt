package com.dorritro.lib.core.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice

/** Which testers the app talks to: names starting JS200 (JS2000, JS200PRO), all over LE. */
@SuppressLint("MissingPermission")
object BluetoothType {

    /** 4 for a tester the LE service connects, else the device's own type. */
    fun getType(device: BluetoothDevice): Int = if (isJS2000(device)) 4 else device.type

    fun isJS2000(device: BluetoothDevice): Boolean = device.name?.uppercase()?.startsWith("JS200") == true

    /** A JS2000 serves its commands on the 2b10/2b11 characteristics. */
    fun isJS2000DeviceName(name: String?): Boolean = name?.uppercase()?.startsWith("JS2000") == true
}
