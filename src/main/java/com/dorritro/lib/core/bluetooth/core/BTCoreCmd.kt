/*
 * Builds request frames for the device. Each public method supplies a two-byte command code and an
 * optional payload. The private cmdBytes and cmd wrap these as 0x55 0xAA, a two-byte length, its
 * bitwise complement, the code, the payload and a one-byte XOR checksum. The object holds no
 * state, so calls may come in any order. Replies use the same layout, which
 * BTCoreCheckCmd.checkPkg validates before the code at indices 6 and 7 is read.
 */
package com.dorritro.lib.core.bluetooth.core

import com.dorritro.lib.core.bluetooth.tool.CRCTool
import com.dorritro.lib.core.utils.ByteUtils
import kotlin.experimental.inv

object BTCoreCmd {

    /**
     * 夹子是否连接良好
     * 格式：0xFE 0x02
     */
    fun checkClampCmd(): ByteArray {
        return cmdBytes(byteArrayOf(0xFE.toByte(), 0x02.toByte()))
    }

    /**
     * 复位
     * 格式：0xDF 0x01
     */
    fun resetCmd(): ByteArray {
        return cmdBytes(byteArrayOf(0xDF.toByte(), 0x01.toByte()))
    }

    /**
     * 读取当前电压
     * 格式：0xFE 0x03
     */
    fun readVolCmd(): ByteArray {
        return readVolCmd(1)
    }

    fun readVolCmd(count: Int): ByteArray {
        // The count is cut to one byte, so 300 would be sent as 44; the no-argument overload asks
        // for 1.
        return cmdBytes(byteArrayOf(0xFE.toByte(), 0x03.toByte()), byteArrayOf(count.toByte()))
    }

    /**
     * 执行LUA脚本
     * 电压固件专用软件
     * 格式：0xFE 0x04
     */
    fun softCodeCmd(): ByteArray {
        return cmdBytes(byteArrayOf(0xFE.toByte(), 0x04))
    }

    /**
     * 电池测试参数设置
     * 格式：0xEE 0x01
     */
    fun setCCACmd(type: Int, stand: Int, value: Int): ByteArray {
        // The payload is type, stand, then value as four bytes from ByteUtils.toBytes, six bytes
        // in all.
        val byte = ByteUtils.toBytes(value, 4)
        return cmdBytes(
            byteArrayOf(0xEE.toByte(), 0x01),
            byteArrayOf(type.toByte(), stand.toByte(), byte[0], byte[1], byte[2], byte[3])
        )
    }

    /**
     * 电池测试启动
     * 格式：0xDE 0x02
     */
    fun setBatteryTestStartCmd(): ByteArray {
        return cmdBytes(byteArrayOf(0xDE.toByte(), 0x02))
    }

    /**
     * 启动
     * 格式：0xDE 0x03
     */
    fun crankingCmd(): ByteArray {
        return cmdBytes(byteArrayOf(0xDE.toByte(), 0x03))
    }

    /**
     * 纹波
     * 格式：0xDE 0x05
     */
    fun rippleCmd(): ByteArray {
        return cmdBytes(byteArrayOf(0xDE.toByte(), 0x05))
    }

    /**
     * 加载满电流
     * 格式：0xDE 0x06
     */
    fun chargingFirstCmd(): ByteArray {
        return cmdBytes(byteArrayOf(0xDE.toByte(), 0x06))
    }

    /**
     * 加载0电流
     * 格式：0xDE 0x07
     */
    fun chargingSecondCmd(): ByteArray {
        return cmdBytes(byteArrayOf(0xDE.toByte(), 0x07))
    }

    /**
     * 获取电压固件版本号
     * 格式：0xFF 0x01
     */
    fun versionCmd(): ByteArray {
        return cmdBytes(byteArrayOf(0xFF.toByte(), 0x01))
    }

    /**
     * 获取蓝牙固件的SN
     */
    fun snCmd(): ByteArray {
        return cmdBytes(byteArrayOf(0xFF.toByte(), 0x02))
    }

    /**
     * 获取电压固件的CODE
     */
    fun codeCmd(): ByteArray {
        return cmdBytes(byteArrayOf(0xFF.toByte(), 0x03))
    }

    /**
     * 设置电压采样间隔
     * 格式：0xED 0x04
     */
    fun setDelayCmd(delay: Int): ByteArray {
        // delay is cut to its low byte, so values above 255 wrap.
        return cmdBytes(byteArrayOf(0xED.toByte(), 0x04), byteArrayOf(delay.toByte()))
    }

    /**
     * 申请升级.
     *
     * CF 01 申请升级
     * Size{ 4byte } 升级包大小
     * Version 版本号字符串(UTF-8)
     * Type{ 4byte }
     */
    fun cmdUpdateRequest(size: Int, versionStr: String): ByteArray {
        val sizeBytes = ByteUtils.toBytes(size, 4)
        val versionBytes = versionStr.toByteArray()
        val typeBytes = byteArrayOf(0x00, 0x00, 0x00, 0x00)
        // The payload is size (4 bytes), the version string's UTF-8 bytes with no terminator, then
        // four zero type bytes; a five-character version gives 13 bytes and a length field of 20.
        val bytes = sizeBytes + versionBytes + typeBytes
        return cmdBytes(byteArrayOf(0xCFu.toByte(), 0x01), bytes)
    }

    /**
     * 发送升级数据
     * CMD_UPDATE: 0xCF 升级包数据
     * bit0 OK -1 ER
     */
    fun cmdUpdateByte(bs: ByteArray, count: Int): ByteArray {
        val cmdUpdateByte = byteArrayOf(0xCFu.toByte(), 0x02)
        val head = byteArrayOf()
        val numberBytes = ByteUtils.toBytes(count, 4)
        // The CRC covers only this chunk, not the count prefix; its two bytes are written with
        // index 1 first, reversing the order ByteUtils.toBytes returns.
        val crc = CRCTool.caculate(bs)
        val crcBytes = ByteUtils.toBytes(crc, 2)
        val crcByte1 = crcBytes[1]
        val crcByte2 = crcBytes[0]
        // The payload is count (4 bytes), then the chunk, then the CRC (2 bytes); a 128-byte chunk
        // gives 134 payload bytes and a length of 141.
        val data = head + numberBytes + bs + byteArrayOf(
            crcByte1,
            crcByte2
        )
        return cmdBytes(cmdUpdateByte, data)
    }

    /**
     * 升级完成
     * crc
     */
    fun cmdUpdatePackageFinish(bs: ByteArray): ByteArray {
        val cmdUpdatePackageFinish = byteArrayOf(0xCFu.toByte(), 0x03)
        val head = byteArrayOf()
        // The CRC of bs is the whole payload, in the same swapped byte order as cmdUpdateByte.
        val crc = CRCTool.caculate(bs)
        val crcBytes = ByteUtils.toBytes(crc, 2)
        val crcByte1 = crcBytes[1]
        val crcByte2 = crcBytes[0]
        val data = head + byteArrayOf(crcByte1, crcByte2)

        return cmdBytes(cmdUpdatePackageFinish, data)
    }

    //===============cmd============

    /**
     * 产生带头和CRC.
     */
    private fun cmdBytes(typeBytes: ByteArray): ByteArray {
        return cmdBytes(typeBytes, byteArrayOf())
    }

    /**
     * 产生带头和CRC.
     */
    private fun cmdBytes(typeBytes: ByteArray, dataBytes: ByteArray): ByteArray {
        // The length counts everything after the 0x55 0xAA header: 2 length bytes, 2 complement
        // bytes, the code, the payload and the checksum byte. A bare two-byte code gives 7, for a
        // nine-byte frame.
        val allLength: Int = 2 + 2 + typeBytes.size + dataBytes.size + 1
        val lengthBytes = ByteUtils.toBytes(allLength, 2)
        val lengthChecksumBytes =
            byteArrayOf((lengthBytes[0].inv()).toByte(), (lengthBytes[1].inv()).toByte())
        val bytes = byteArrayOf().plus(lengthBytes).plus(lengthChecksumBytes).plus(typeBytes)
            .plus(dataBytes)
        return cmd(bytes)
    }

    /**
     * 最终指令
     */
    private fun cmd(bytes: ByteArray): ByteArray {
        // The XOR runs from the first length byte to the last payload byte and leaves out the
        // header, the same range checkPkg checks on replies; bytes is never empty here because it
        // always holds the four length bytes.
        val headBytes = byteArrayOf(0x55.toByte(), 0xAA.toByte())

        //计算CSC
        var checksum = bytes[0]
        (1 until bytes.size).forEach {
            checksum = (checksum.toUByte() xor bytes[it].toUByte()).toByte()
        }
        val checksumBytes = byteArrayOf(checksum)

        return headBytes.plus(bytes).plus(checksumBytes)
    }

}
