package com.dorritro.lib.core.bean.event

/**
 * A command frame for the tester. [count] 0 writes it at once; otherwise (3 unless given, as the
 * test view models send) it is queued and resent after each [timeout] ms until its reply comes or
 * [count] writes are used up.
 */
class SendMsgEvent(val bytes: ByteArray, val timeout: Long = 1000, val count: Int = 3, val type: Int = 0) {
    override fun toString(): String = "SendMsgEvent(bytes=${bytes.joinToString(" ") { String.format("%02X", it) }}, timeout=$timeout, count=$count, type=$type)"
}

/** A request to the Bluetooth service; [action] 1 clears its command queue. */
class BluetoothReqEvent(val action: Int)

/** The Bluetooth service's answer; [action] 1: a queued command got no reply after its resends. */
class BluetoothRespEvent(val action: Int)

/** [connectAction] 1 connects the saved address, 2 disconnects. */
class CBConnectEvent(val connectAction: Int)

/** Asks the Bluetooth service whether it can send commands; it answers [CBGetCanSendCmdStatus]. */
class CBQueryCanSendCmdStatus(val action: Int = 0)

class CBGetCanSendCmdStatus(canSendCmd: Boolean) {
    val canSendCmdStatus = canSendCmd
}

/** The tester's firmware version was read: [action] 200 and its [versionInfo]. */
class CoreVersionEvent(val action: Int, val versionInfo: String)
