package com.dorritro.lib.core.bluetooth.core

/** Describes the status byte (byte 8) of a refused reply. */
class CoreErrorStatus {

    fun errorTip(data: ByteArray): String? =
        if (data.size > 8) "command ${commandOf(data)} refused, status ${data[8].toInt() and 0xFF}" else null

    private fun commandOf(data: ByteArray) = String.format("%02X %02X", data[6], data[7])
}
