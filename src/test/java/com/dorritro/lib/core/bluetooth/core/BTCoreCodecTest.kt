/*
 * Checks BTCoreCmd's frame builders and BTCoreCheckCmd's parsers on hand-made byte frames, with no
 * device involved. frame() turns hex strings into bytes. The check byte is the XOR of every byte
 * after 55 AA. When a test edits a frame, it recomputes or keeps that XOR, so each refusal comes
 * from one field only.
 */
package com.dorritro.lib.core.bluetooth.core

import com.dorritro.lib.core.utils.ByteUtils
import com.elvishew.xlog.LogLevel
import com.elvishew.xlog.XLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The tester's frame codec: 55 AA, length, inverted length, command, data, XOR check byte. */
@RunWith(RobolectricTestRunner::class)
class BTCoreCodecTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun initLog() {
            // BaseApplication does this at the app's start; the codec logs refused frames.
            XLog.init(LogLevel.ALL)
        }

        fun frame(hex: String): ByteArray =
            hex.split(" ").map { it.toInt(16).toByte() }.toByteArray()
    }

    @Test
    fun buildsFramesWithLengthInverseAndCheckByte() {
        // The length counts the bytes after 55 AA, check included: 8 here, for a 10-byte frame. FF
        // F7 is 00 08 inverted. The check FC is 00^08^FF^F7^FE^03^01.
        assertEquals("55 AA 00 08 FF F7 FE 03 01 FC", ByteUtils.toHexString(BTCoreCmd.readVolCmd(1)))
        assertEquals("55 AA 00 07 FF F8 DF 01 DE", ByteUtils.toHexString(BTCoreCmd.resetCmd()))
        // Four-byte values go big-endian: rating 540 is 00 00 02 1C.
        assertEquals(
            "55 AA 00 0D FF F2 EE 01 02 01 00 00 02 1C F2",
            ByteUtils.toHexString(BTCoreCmd.setCCACmd(2, 1, 540))
        )
    }

    @Test
    fun firmwareEndFrameCarriesCrcLowByteFirst() {
        // CRC-16/MODBUS of "123456789" is 0x4B37.
        val frame = BTCoreCmd.cmdUpdatePackageFinish("123456789".toByteArray())
        // Bytes 6 and 7 are the command CF 03. They are followed by 0x4B37 written as 37 4B.
        assertEquals("CF 03 37 4B", ByteUtils.toHexString(frame.copyOfRange(6, 10)))
    }

    @Test
    fun parsesVoltageReplyAndRefusesBadFrames() {
        // 04 EC is 1260, which is read as 12.6 V. The check 14 is the XOR of 00 through EC.
        val reply = frame("55 AA 00 0B FF F4 FE 03 00 01 04 EC 14")
        assertTrue(BTCoreCheckCmd.checkPkg(reply))
        assertEquals(12.6f, BTCoreCheckCmd.checkReadVol(reply), 0.001f)

        val wrongCheck = reply.copyOf().also { it[it.size - 1] = 0x15 }
        assertFalse(BTCoreCheckCmd.checkPkg(wrongCheck))
        assertEquals(0f, BTCoreCheckCmd.checkReadVol(wrongCheck), 0f)
        // Only the header bytes are swapped, and everything else is unchanged.
        assertFalse(BTCoreCheckCmd.checkPkg(frame("AA 55 00 0B FF F4 FE 03 00 01 04 EC 14")))
        // A reply to another command is not a voltage.
        assertEquals(0f, BTCoreCheckCmd.checkReadVol(frame("55 AA 00 0B FF F4 FE 02 00 01 04 EC 15")), 0f)
    }

    @Test
    fun parsesBatteryTestResultOnlyOnSuccess() {
        // DE 02: success 00, status 01, 12.60 V, 540 A, 4.5 mΩ, SOH 90, SOC 80.
        val body = "00 19 FF E6 DE 02 00 01 04 EC 00 00 02 1C 00 00 00 2D 5A 50 00 00 00 00"
        val bytes = frame(body)
        // The XOR over the body after 55 AA gives the check byte appended below. The length 0x19,
        // which is 25, counts the 24 body bytes plus the check.
        val check = bytes.fold(0) { acc, b -> acc xor (b.toInt() and 0xFF) }
        val reply = frame("55 AA $body") + byteArrayOf(check.toByte())
        val bean = com.dorritro.lib.core.bluetooth.bean.BatteryBean()
        assertTrue(BTCoreCheckCmd.checkReadBatteryTest(reply, bean))
        assertEquals(12.6f, bean.voltage, 0.001f)
        assertEquals(540, bean.cca)
        assertEquals(4.5f, bean.resistance, 0.001f)
        assertEquals(90, bean.soh)
        assertEquals(80, bean.soc)
        assertEquals(1, bean.status)

        // Byte 8, the success byte, is set to 1. Flipping the check's low bit keeps the XOR valid,
        // so only that byte causes the refusal, and the bean stays unfilled.
        val failed = reply.copyOf().also { it[8] = 1; it[it.size - 1] = (check xor 1).toByte() }
        val untouched = com.dorritro.lib.core.bluetooth.bean.BatteryBean()
        assertFalse(BTCoreCheckCmd.checkReadBatteryTest(failed, untouched))
        assertEquals(0, untouched.cca)
    }
}
