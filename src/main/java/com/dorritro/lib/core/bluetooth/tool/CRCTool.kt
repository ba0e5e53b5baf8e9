package com.dorritro.lib.core.bluetooth.tool

/** CRC-16/MODBUS (polynomial 0xA001 reflected, start 0xFFFF) of the firmware upgrade packets. */
object CRCTool {

    fun caculate(bytes: ByteArray): Int {
        var crc = 0xFFFF
        bytes.forEach { byte ->
            crc = crc xor (byte.toInt() and 0xFF)
            repeat(8) { crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1 }
        }
        return crc
    }
}
