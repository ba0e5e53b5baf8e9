package com.dorritro.lib.core.utils

import java.util.UUID

/**
 * Byte helpers of the Bluetooth codec. Multi-byte numbers are big-endian, as the tester's frames
 * carry them.
 */
object ByteUtils {

    /** Upper-case hex pairs separated by one space, e.g. "55 AA 07". */
    fun toHexString(bytes: ByteArray): String = toHexString(bytes, " ")

    fun toHexString(bytes: ByteArray, separator: String): String =
        bytes.joinToString(separator) { String.format("%02X", it.toInt() and 0xFF) }

    /** The same as [toHexString] for a receiver, as the view models call it. */
    @JvmName("receiverToHexString")
    fun ByteArray.toHexString(): String = toHexString(this)

    /** Lower-case hex digits with no separator, as an MD5 is usually written. */
    fun toHexMd5String(bytes: ByteArray): String = toHexString(bytes, "").lowercase()

    /** One byte as 0..255. */
    fun byteToInt(byte: Byte): Int = byte.toInt() and 0xFF

    /** Big-endian; two bytes give 0..65535, four bytes a signed Int. */
    fun bytesToInt(bytes: ByteArray): Int = bytesToLong(bytes).toInt()

    /** Big-endian, unsigned up to eight bytes. */
    fun bytesToLong(bytes: ByteArray): Long {
        var value = 0L
        bytes.forEach { value = (value shl 8) or (it.toLong() and 0xFF) }
        return value
    }

    /** The low [length] bytes of [value], big-endian. */
    fun toBytes(value: Int, length: Int): ByteArray =
        ByteArray(length) { (value shr (8 * (length - 1 - it))).toByte() }

    /** The 16-bit short form of a Bluetooth UUID, e.g. "1800" for 00001800-0000-1000-8000-00805f9b34fb. */
    fun getTag(uuid: UUID): String = uuid.toString().substring(4, 8)
}
