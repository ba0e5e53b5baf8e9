package com.dorritro.lib.core.bluetooth.event

import android.bluetooth.BluetoothDevice

/** [eventType] 601: the tester is connected ([device]); 602: disconnected. */
class BluetoothConnectEvent(val eventType: Int, val device: BluetoothDevice? = null)

/** A whole reply frame from the tester. */
class BluetoothMsgEvent(val msg: ByteArray)

/** A voltage from the tester, in volts; [volTime] is the tester's time of a logged value. */
class BluetoothVolEvent(val vol: Float, val volTime: Long = System.currentTimeMillis())
