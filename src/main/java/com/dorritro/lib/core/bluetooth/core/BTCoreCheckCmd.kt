/*
 * Validates and decodes the reply frames the device sends back. checkPkg checks the 0x55 0xAA
 * header and the XOR checksum, and every other method calls it first. Each method then matches a
 * two-byte command code at indices 6 and 7 and usually a status byte at index 8, where zero means
 * success. Decoded values are either returned or written into a bean the caller passes in, and
 * that bean is only changed on success. The object keeps no state; BTCoreCmd builds requests in
 * the same frame layout.
 */
package com.dorritro.lib.core.bluetooth.core

import android.util.Log
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.bluetooth.bean.BatteryBean
import com.dorritro.lib.core.bluetooth.bean.ChargingBean
import com.dorritro.lib.core.bluetooth.bean.CrankingBean
import com.dorritro.lib.core.utils.ByteUtils

object BTCoreCheckCmd {

    /**
     * A frame passes only if it is longer than six bytes, starts with 0x55 0xAA, and its last byte
     * equals the XOR of every byte from index 2 through the second-to-last. This is the same range
     * BTCoreCmd.cmd folds, so frames built there pass here.
     */
    fun checkPkg(data: ByteArray): Boolean {
        if (data.size <= 6) {
            return false
        }
        if (data[0] != 0x55.toByte() || data[1] != 0xAA.toByte()) {
            return false
        }
        // Example: if the middle bytes were only 0x12 and 0x34, the running XOR is 0x26, and the
        // final byte must be 0x26.
        val checkCode = data[data.size - 1]

        //从第3字节到倒数第2字节逐个异或
        var checksum = data[2]
        (3..data.size - 2).forEach { index ->
            checksum = (checksum.toUByte() xor data[index].toUByte()).toByte()
        }
        if (checkCode == checksum) {
            return true
        } else {
            // The logged command code is indices 6 and 7; minOf keeps copyOfRange inside a
            // seven-byte frame.
            XLog.w("cmd", "校验码不对, 指令: ${ByteUtils.toHexString(data.copyOfRange(6, minOf(8, data.size)))}, 长度: ${data.size}, cmd: ${ByteUtils.toHexString(data)}")
            return false
        }
    }

    /**
     * 夹子是否连接良好.
     *
     * type->夹子类型(CJ2155) 1=CJ2155 2=
     * state->连接状态:0 良好 1错误
     * rank->夹子自诊断结果:
     * 0 夹子自诊断成功 数字型 高四位代表软件BUG诊断
     * 0 表示正常 非零表示有异常
     * 电压和数模转换异常
     * 第8位为VBAT_FT,置为1代表ADC通道出错
     * 第9位为VDT_FT, 置为1代表ADC通道出错
     * 第10为IBAT_FT, 置为1代表ADC通道出错
     * 第11位为VT_FT,置为1代表ADC通道出错
     * 第12位为电压值3向量表检测软件异常BUG错误
     * 第13位为错误的电压值范围检测异常BUG错误
     * 第14位为通道号值范围检测异常BUG错误
     * 第15位为错误的电压值阈值检测异常BUG错误
     * 低四位代表硬件模块自检
     * 0 表示正常 非零表示有异常
     * 第0位表示硬件BAT通道是否有短路
     * 第1为MCU控制硬件测试的BAT检测值错误(一般是检测值一直为0，请把bit8,9,10,11为1的情况排除)
     * 第2位表示硬件RT通道是否有短路
     * 第3为MCU控制硬件测试的RT检测值错误(一般是检测值一直为0，请把bit8,9,10,11为1的情况排除)
     * 格式：0xFE 0x02 长度 {1 2字节} 类型 {1byte很短}  连接状态 {1byte 很短} 自诊断结果{2byte 很短}
     */
    fun checkClamp(data: ByteArray): Boolean {
        // Returns true only for a valid FE 02 reply whose bytes 8 and 9 are both zero. Byte 8 zero
        // with byte 9 equal to 1 only logs a warning, and any other combination returns false
        // without logging.
        if (checkPkg(data) && data[6] == 0xFE.toByte() && data[7] == 0x02.toByte()) {
            val type: Byte = data[8]
            val rank: Byte = data[9]
            if (type == 0x00.toByte() && rank == 0x00.toByte()) {
                Log.i("cmd", "夹子连接良好")
                return true
            } else if (type == 0x00.toByte() && rank == 0x01.toByte()) {
                Log.w("cmd", "夹子连接不良")
            }
        }
        return false
    }

    /**
     * 校验复位结果.
     *
     * 0xDF 0x01 由客户自定义发出一个软复位，让LUA脚本自复位
     */
    fun checkReset(data: ByteArray): Boolean {
        // Succeeds only for a valid DF 01 reply whose status byte at index 8 is zero.
        if (checkPkg(data) && data[6] == 0xDF.toByte() && data[7] == 0x01.toByte() && data[8] == 0x00.toByte()) {
            Log.i("cmd", "复位正常")
            return true
        }
        return false
    }

    /**
     * 读取电压.
     *
     *
     * 0xFE 0x03 客户自定义 读取电压 注意底层并
     * 发时限制10次 多的丢弃
     * 编号 {1byte}
     * 字节 编号一 {2byte}
     * 字节 编号二
     */
    fun checkReadVol(data: ByteArray): Float {
        // Only the first reading is decoded: byte 9 is the count of readings, and bytes 10 and 11
        // form the first reading in hundredths of a volt.
        if (checkPkg(data) && data[6] == 0xFE.toByte() && data[7] == 0x03.toByte()) {
            val count = ByteUtils.byteToInt(data[9])
            return if (count > 0) {
                val vol = ByteUtils.bytesToInt(byteArrayOf(data[10], data[11])) / 100F
                Log.i("cmd", "读取当前电压:${vol}V")
                // Readings under 3 V are reported as 0; for example a raw 1250 gives 12.5 V, while
                // a raw 250 gives 2.5 V and is returned as 0.
                if (vol < 3) 0f else vol
            } else {
                0f
            }
        }
        return 0F
    }

    /**
     * 设置电池参数.
     *
     * 0xEE 0x01 设置电池测试参数
     * 标准 {1Byte 0代表中国, 1代表欧洲,2代表美国}
     * 尺寸 {1Byte 0小电池, 1大电池, 2超大电池}
     * 最低CCA {4Byte}
     * 最低CCA,用以判断SOH。取整型的值。
     */
    fun checkBatteryTestSet(data: ByteArray): Boolean {
        // The reply must be exactly ten bytes and carry EE 01 with status byte 8 equal to zero.
        if (checkPkg(data) && data.size == 10) {
            if (data[6] == 0xEE.toByte() && data[7] == 0x01.toByte()) {
                if (data[8] == 0.toByte()) {
                    Log.i("cmd", "发送设置电池参数指令成功")
                    return true
                }
                Log.w("cmd", "发送设置电池参数指令失败")
            }
        }
        // Reached for every false result, so a non-zero status logs both warnings.
        Log.w("cmd", "发送设置电池参数指令响应不对")
        return false
    }

    /**
     * 电池测试.
     *
     * 测试结果参数
     * 成功{1byte}0成功 1代表失败
     * 电池电压{2byte}小数点精确后两位
     * CCA{4byte}
     * 内阻{4byte 单位 mΩ, 小数点精确后一位}
     * SOH{1byte}
     * SOC{1byte}
     *
     * bean.status //-1：未知;1：良好;2：充电;-2：缺电;-3：差;-4:老化
     * 0x01 0x01
     * 好 0x01 0x02
     * 充电 如果有SOC,SOH的电池则不用返回 0x01 0x03
     * 缺电 如果有SOC,SOH则不用返回0x02 0x01
     * 差 0x02 0x02
     * 老化 0x02 0x03
     */
    fun checkReadBatteryTest(data: ByteArray, bean: BatteryBean): Boolean {
        // The byte at index 3 must equal 25 before the DE 02 code is checked; a wrong length or
        // checksum is logged with the whole frame in hex.
        if (checkPkg(data) && data[3].toInt() == 0x19) { //长度为25
            if (data[6] == 0xde.toByte() && data[7] == 0x02.toByte()) {
                val success: Byte = data[8]
                val status: Byte = data[9]

                // Voltage is in hundredths of a volt and resistance in tenths of a milliohm, so
                // raw 1268 gives 12.68 V and raw 45 gives 4.5 mΩ; CCA is kept as a whole number.
                val vol = ByteUtils.bytesToInt(byteArrayOf(data[10], data[11])) / 100f
                val cca = ByteUtils.bytesToInt(byteArrayOf(data[12], data[13], data[14], data[15]))
                val resistance = ByteUtils.bytesToInt(byteArrayOf(data[16], data[17], data[18], data[19])) / 10f
                // SOH and SOC are read unsigned, so a byte such as 0xC8 becomes 200, not -56.
                val soh: Int = data[20].toUByte().toInt()
                val soc: Int = data[21].toUByte().toInt()

                // The bean is written only on success; on failure it keeps whatever it held
                // before.
                if (success == 0.toByte()) {
                    Log.i("cmd", "电池测试成功 vol:${vol}V, cca:${cca}A, resistance:${resistance}mΩ, 电池状态:${status}, soh:${soh}, soc:${soc}")
                    bean.voltage = vol
                    bean.cca = cca
                    bean.resistance = resistance
                    bean.soh = soh
                    bean.soc = soc
                    // The status byte keeps its sign when widened, so 0xFE is stored as -2.
                    bean.status = status.toInt()
                    return true
                } else {
                    Log.i("cmd", "电池测试失败")
                }
            }
        } else {
            Log.i("cmd", "电池测试失败2 校验结果: ${checkPkg(data)}, 长度: ${data.size}")
            Log.w("cmd", "data: ${ByteUtils.toHexString(data)}")
        }
        return false
    }

    /**
     * 校验发车结果.
     *
     * 0xDE 0x03 启动测试，如果电压小于6.2v 不能测试 直接反回失败
     * bit0 = 0 成功， 非零失败
     * 启动电压 {编号/100 精确到小数点2位}
     * 启动时间 {4byte 单位ms}
     */
    fun checkCrankingResult(bytes: ByteArray, bean: CrankingBean): Boolean {
        // Byte 3 is compared as a signed byte, so it must lie between 15 and 127 for bytes 9 to 14
        // to be read.
        if (checkPkg(bytes) && bytes[6] == 0xDE.toByte() && bytes[7] == 0x03.toByte() && bytes[3] > 14) {
            if (bytes[8] == 0.toByte()) {
                // Start voltage is in hundredths of a volt and start time is four bytes; minVol,
                // the indexes and vols in the bean are left untouched.
                bean.startVol = ByteUtils.bytesToInt(byteArrayOf(bytes[9], bytes[10])) / 100f
                bean.startTime = ByteUtils.bytesToInt(byteArrayOf(bytes[11], bytes[12], bytes[13], bytes[14]))
                // startState can only be 0 here, since this branch requires byte 8 to be zero.
                bean.startState = bytes[8].toInt()
                Log.i("cmd", "启动成功 startVol:${bean.startVol}, startTime:${bean.startTime}")
                return true
            } else {
                Log.w("cmd", "启动失败:${bytes[8]}")
                return false
            }
        } else {
            // getOrNull keeps this log from throwing when the frame is shorter than nine bytes.
            Log.w("cmd", "启动失败:${bytes.getOrNull(8)}")
            return false
        }
    }

    /**
     * 纹波.
     *
     * DE 05 测试纹波，以满足负载的方式测试3秒的纹波值。
     * bit0=0 成功，bit0=1，失败
     * 纹波
     */
    fun checkRipple(bytes: ByteArray, bean: ChargingBean): Boolean {
        // Needs a valid frame with code DE 05 and status byte 8 equal to zero; on failure the bean
        // is unchanged.
        if (checkPkg(bytes) && bytes[6] == 0xDE.toByte() && bytes[7] == 0x05.toByte()) {
            if (bytes[8] == 0.toByte()) {
                // Unlike the voltage fields, ripple is stored as the raw integer and is not
                // divided by 100.
                bean.ripple = ByteUtils.bytesToInt(byteArrayOf(bytes[9], bytes[10])).toFloat()
                Log.i("cmd", "纹波成功 ripple:${bean.ripple}")
                return true
            } else {
                Log.w("cmd", "启动失败:${bytes[8]}")
                return false
            }
        } else {
            return false
        }
    }

    /**
     * 负载测试.
     *
     * DE 06 第一次读编号
     * bit0 = 0 成功， bit0 = 1
     * 负载电压 {编号/100 精确到小数点2位}
     */
    fun checkLoad(bytes: ByteArray, bean: ChargingBean): Boolean {
        // Fills only loadedVol, in hundredths of a volt, from a DE 06 reply with zero status.
        if (checkPkg(bytes) && bytes[6] == 0xDE.toByte() && bytes[7] == 0x06.toByte()) {
            if (bytes[8] == 0.toByte()) {
                bean.loadedVol = ByteUtils.bytesToInt(byteArrayOf(bytes[9], bytes[10])) / 100f
                Log.i("cmd", "负载测试成功 loadedVol:${bean.loadedVol}")
                return true
            } else {
                Log.w("cmd", "启动失败:${bytes[8]}")
                return false
            }
        } else {
            return false
        }
    }

    /**
     * 空载测试.
     *
     * DE 07 第二次读编号
     * bit0 = 0 成功， bit0 = 1
     * 空载电压 {编号/100 精确到小数点2位}
     */
    fun checkNoLoad(bytes: ByteArray, bean: ChargingBean): Boolean {
        // Fills only noLoadVol, in hundredths of a volt, from a DE 07 reply with zero status;
        // together with checkLoad, one ChargingBean can collect both readings.
        if (checkPkg(bytes) && bytes[6] == 0xDE.toByte() && bytes[7] == 0x07.toByte()) {
            if (bytes[8] == 0.toByte()) {
                bean.noLoadVol = ByteUtils.bytesToInt(byteArrayOf(bytes[9], bytes[10])) / 100f
                Log.i("cmd", "空载测试成功 noLoadVol:${bean.noLoadVol}")
                return true
            } else {
                Log.w("cmd", "启动失败:${bytes[8]}")
                return false
            }
        } else {
            return false
        }
    }

    /**
     * 申请升级.
     *
     * CF 01 申请升级
     * bit0 = 0 正确接收数据，bit0 = 1 出错
     */
    fun checkRequestUpdate(bytes: ByteArray): Boolean {
        // True only for a valid CF 01 reply with zero status at index 8; the three update checks
        // differ only in the second command byte.
        return checkPkg(bytes) && bytes[6] == 0xCF.toByte() && bytes[7] == 0x01.toByte() && bytes[8] == 0x00.toByte()
    }

    /**
     * 升级包.
     *
     * CF 02 升级包长度
     * bit0 = 0 正确接收数据，bit0 = 1 出错
     */
    fun checkUpdatePackage(bytes: ByteArray): Boolean {
        return checkPkg(bytes) && bytes[6] == 0xCF.toByte() && bytes[7] == 0x02.toByte() && bytes[8] == 0x00.toByte()
    }

    /**
     * 失败或成功，都不理.
     *
     * CF 03 升级完成
     * bit0 = 0 成功，bit0 = 1 出错
     */
    fun checkUpdatePackageFinish(bytes: ByteArray): Boolean {
        return checkPkg(bytes) && bytes[6] == 0xCF.toByte() && bytes[7] == 0x03.toByte() && bytes[8] == 0x00.toByte()
    }

    /**
     * 读取多个电压.
     *
     * FE 03 客户自定义 读取多路电压 编号 {1Byte}
     * 字节 编号1 {2byte}
     * 字节 编号2
     * ......
     * 字节 编号n
     */
    fun checkReadMoreVol(data: ByteArray): FloatArray {
        try {
            // Byte 9 is read unsigned as the reading count, and reading i sits at offsets 10+2i
            // and 11+2i, so a count of 3 uses bytes 10 to 15.
            if (checkPkg(data) && data[6] == 0xFE.toByte() && data[7] == 0x03.toByte()) {
                val count = data[9].toUByte().toInt()
                return if (count > 0) {
                    val list = mutableListOf<Float>()
                    for (index in 0 until count) {
                        val startIndex = 10 + (index * 2)
                        // If the count points past the end of the frame, copyOfRange throws, and
                        // the catch below logs the frame and returns an empty array.
                        val byteArray = data.copyOfRange(startIndex, startIndex + 2)
                        val value = ByteUtils.bytesToInt(byteArray) / 100f
                        // As in checkReadVol, any value under 3 V is replaced by 0.
                        list.add(if (value < 3F) 0F else value)
                    }
                    Log.i("cmd", "读取多个电压: ${list.joinToString()}")
                    list.toFloatArray()
                } else {
                    floatArrayOf()
                }
            } else {
                return floatArrayOf()
            }
        } catch (e: Exception) {
            XLog.w("解析多个电压异常: ${e.message}, ${ByteUtils.toHexString(data)}")
            return floatArrayOf()
        }
    }

    /**
     * 设置采样时间结果.
     */
    fun checkDelayVol(data: ByteArray): Boolean {
        // Succeeds only for a valid ED 04 reply whose status byte is zero; both outcomes are
        // logged.
        return if (checkPkg(data) && data[6] == 0xED.toByte() && data[7] == 0x04.toByte() && data[8] == 0.toByte()) {
            XLog.i("设置采数间隔成功")
            true
        } else {
            XLog.e("设置采数间隔失败")
            false
        }
    }

}
