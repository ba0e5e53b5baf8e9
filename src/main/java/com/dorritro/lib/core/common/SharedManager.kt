/*
 * Keeps the app's locally persisted settings, profile fields, device details and flags as
 * key-value pairs, each exposed through a getter and setter over a private key constant. Most
 * pairs go through the SPUtils default instance and return a fixed fallback when the key was never
 * written. The password alone goes to an EncryptedSharedPreferences file that is opened on demand.
 * The language goes to the framework default preferences through a Context supplied by the caller.
 * The object holds only constants, so its methods can be called in any order.
 */
package com.dorritro.lib.core.common

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import androidx.annotation.RequiresApi
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.blankj.utilcode.util.SPUtils
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.BaseApplication
import java.util.TimeZone

/***
 * 描述：本地数据管理类
 */
object SharedManager {

    /**
     * 密钥存储
     */
    private const val SECURITY_FILE_NAME = "security_shared"

    /**
     * Opens the encrypted store named by SECURITY_FILE_NAME for setPassword and getPassword, whose
     * SDK checks satisfy this annotation. Every call builds a new master key handle and a new
     * store instance, so nothing is cached between one read or write and the next.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun getEncryptedSharedPreferences(): SharedPreferences {
        // MasterKey keeps its key in the Android Keystore under the library's default alias, so
        // later builds reuse the existing key rather than replacing it; that is what lets a later
        // getPassword decrypt what setPassword wrote.
        val masterKey = MasterKey.Builder(BaseApplication.instance)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // Key names are encrypted with AES256_SIV, which is deterministic, so the PASSWORD key
        // maps to the same stored entry every time the file is opened; values use AES256_GCM. Any
        // failure while opening comes out as an exception, which both callers catch.
        return EncryptedSharedPreferences.create(
            BaseApplication.instance,
            SECURITY_FILE_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /**
     * 推送时间缓存
     */
    private const val PUSH_TIME = "push_time"

    /**
     * 版本号
     */
    private const val VERSION = "version"

    /**
     * token
     */
    private const val TOKEN = "token"

    /**
     * 账号
     */
    private const val USERNAME = "username"

    /**
     * 密码
     */
    private const val PASSWORD = "password"

    /**
     * 昵称
     */
    private const val NICKNAME = "nickname"

    /**
     * 头像
     */
    private const val HEAD_ICON = "head_icon"

    /**
     * 性别
     */
    private const val SEX = "sex"

    /**
     * 年龄
     */
    private const val AGE = "age"

    /**
     * 生日
     */
    private const val BIRTHDAY = "birthday"

    /**
     * 地址
     */
    private const val ADDRESS = "address"

    /**
     * 充电提示
     */
    private const val CHARGING_TIPS = "charging_tips"

    /**
     * 启动提示
     */
    private const val CRANKING_TIPS = "cranking_tips"

    /**
     * 电池提示
     */
    private const val BATTERY_TIPS = "battery_tips"

    /**
     * 电池选择
     */
    private const val BATTERY_SELECT_1 = "battery_select1"

    /**
     * 电池选择
     */
    private const val BATTERY_SELECT_2 = "battery_select2"

    /**
     * 电池选择
     */
    private const val BATTERY_SELECT_3 = "battery_select3"

    /**
     * 电池选择值
     */
    private const val BATTERY_SELECT_VALUE3 = "battery_select_value3"

    /**
     * 设备软件版本
     */
    private const val DEVICE_VERSION = "deviceVersion"
    /**
     * 设备软件编码
     */
    private const val DEVICE_SOFTCODE = "deviceSoftCode"
    /**
     * 设备固件版本
     */
    private const val DEVICE_FIRMWARE = "deviceFirmware"
    /**
     * 设备序列号
     */
    private const val DEVICE_SN = "deviceSn"

    /**
     * 手机号码
     */
    private const val PHONE = "phone"

    /**
     * 品牌ID
     */
    private const val PDT_TYPE_ID = "pdtTypeId"

    /**
     * 是否记住密码
     */
    private const val REMEMBER_PASSWORD = "remember_password"

    /**
     * 是否首次安装后运行
     */
    private const val GUIDE_FIRST = "guide_first"

    /**
     * 第二次引导标志
     */
    private const val GUIDE_SECOND = "guide_second"

    /**
     * 头像签名
     */
    private const val HEAD_KEY = "head_signature"

    /**
     * 序列号
     */
    private const val SERIAL_NO = "serial_no"

    /**
     * 是否是已经判断过序列号
     */
    private const val HAS_CHECK_SERIAL = "has_check_serial"

    /**
     * 蓝牙连接信息
     */
    private const val DEVICE_ADDRESS = "device_address"
    /**
     * This shares the Bluetooth connection doc above with DEVICE_ADDRESS; the two are written by
     * separate setters and are not kept in step by this object.
     */
    private const val DEVICE_NAME = "device_name"

    /**
     * 蓝牙自动连接标志
     */
    private const val AUTO_CONNECT = "auto_connect"

    /**
     * 纬度
     */
    private const val LAT = "latitude"

    /**
     * 经度
     */
    private const val LON = "longitude"

    /**
     * 语言设置
     */
    private const val LANGUAGE = "language"

    /**
     * 蓝牙服务类型
     */
    private const val BLUETOOTH_TYPE = "bluetooth_type"

    /**
     * 是否使用静止状态测试电池
     */
    private const val HAS_BATTERY_REST = "has_battery_rest"

    private const val HasSecure = "has_secure"

    /**
     * 是否已经展示过用户协议
     */
    private const val HAS_SHOW_CLAUSE = "hasShowClause"

    //这些是关于设置获取时区的
    private const val IS_ZONE = "zone"
    /**
     * The stored key is "show_one", not "show_zone". The string, not the constant name, identifies
     * the entry on disk, so changing it would orphan saved values and getShowZone would fall back
     * to the device zone.
     */
    private const val SHOW_ZONE = "show_one"
    private const val DATE_FORMAT = "date_format"

    /**
     * 判断是否登出成功
     */
    private const val IS_LANGUAGE_SUCCESS = "is_language_success"

    /**
     *  是用户登录了还是游客登录了
     */
    private const val LOGIN_TYPE = "login_type"

    /**
     * 音量键切换时长
     */
    private const val VOL_INTERVAL_TIME = "vol_interval_time"

    /**
     * 备份本地头像路径
     */
    private const val LOCAL_HEAD_ICON_PATH = "local_head_icon_path"

    /**
     * 版本检测日期
     */
    private const val VERSION_CHECK_DATE = "version_check_date"

    /**
     * api 请求地址
     */
    private const val BASE_HOST = "base_host"

    /**
     * apk下载
     */
    private const val DOWNLOAD_APK = "download_apk"

    /**
     * apk下载id
     */
    private const val DOWNLOAD_APK_ID = "download_apk_id"

    /**
     * 推送时间缓存
     */
    fun setPushTime(time: Long) {
        // SPUtils.getInstance() is the one store used by every accessor here except the password
        // and language pairs. Until this runs, getPushTime returns the current time of each call,
        // so a time elapsed since the push time, measured against that value, comes out as zero.
        SPUtils.getInstance().put(PUSH_TIME, time)
    }

    /**
     * 推送时间缓存
     */
    fun getPushTime() = SPUtils.getInstance().getLong(PUSH_TIME, System.currentTimeMillis())

    /**
     * 版本号
     */
    fun getVersion(): String = SPUtils.getInstance().getString(VERSION, "")

    /**
     * token
     */
    fun setToken(token: String) {
        // getToken returns "" when no token was ever stored, so an empty string is the only "no
        // token" signal a caller gets from this object.
        SPUtils.getInstance().put(TOKEN, token)
    }

    /**
     * token
     */
    fun getToken(): String = SPUtils.getInstance().getString(TOKEN, "")

    /**
     * 密码
     */
    fun setPassword(password: String) {
        // This check matches @RequiresApi on getEncryptedSharedPreferences. The password never goes
        // into the plain SPUtils file: older devices keep none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // The store is rebuilt here rather than shared with getPassword. apply() writes in
                // the background, so only failures in opening or editing reach the catch below,
                // not failures in the disk write itself.
                val editor = getEncryptedSharedPreferences().edit()
                editor.putString(PASSWORD, password)
                editor.apply()
            } catch (e: Exception) {
                XLog.e("getEncryptedSharedPreferences error: ${e.message}")
                // If the encrypted store cannot be opened or written, the password is not kept, and
                // a plain copy that an earlier version left under the same key is removed.
                SPUtils.getInstance().remove(PASSWORD)
            }
        } else {
            SPUtils.getInstance().remove(PASSWORD)
        }
    }

    /**
     * 密码
     */
    fun getPassword(): String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        try {
            // With "" as the default, a missing key gives "", and toString() turns the nullable
            // result into a String. Together with the fallbacks, an empty string covers no
            // password saved, an old SDK and a store that could not be opened.
            getEncryptedSharedPreferences().getString(PASSWORD, "").toString()
        } catch (e: Exception) {
            XLog.e("getEncryptedSharedPreferences error: ${e.message}")
            // This mirrors the write fallback: without the encrypted store no password is kept.
            ""
        }
    } else {
        ""
    }

    /**
     * 昵称
     */
    fun setNickname(nickname: String) {
        SPUtils.getInstance().put(NICKNAME, nickname)
    }

    /**
     * 昵称
     */
    fun getNickname(): String = SPUtils.getInstance().getString(NICKNAME, "")

    /**
     * 头像
     */
    fun setHeadIcon(headIcon: String) {
        SPUtils.getInstance().put(HEAD_ICON, headIcon)
    }

    /**
     * 头像
     */
    fun getHeadIcon(): String = SPUtils.getInstance().getString(HEAD_ICON, "")

    /**
     * 性别
     */
    fun setSex(sex: String) {
        // getSex returns "1" until a value is stored, so an unset profile reads as that value, not
        // as empty.
        SPUtils.getInstance().put(SEX, sex)
    }

    /**
     * 性别
     */
    fun getSex(): String = SPUtils.getInstance().getString(SEX, "1")

    /**
     * 年龄
     */
    fun setAge(age: String) {
        // Age and birthday are independent strings: setAge does not derive anything from
        // setBirthday. Unset, getAge returns "1" and getBirthday returns "1970-01-01".
        SPUtils.getInstance().put(AGE, age)
    }

    /**
     * 生日
     */
    fun setBirthday(birthday: String) {
        SPUtils.getInstance().put(BIRTHDAY, birthday)
    }

    /**
     * 生日
     */
    fun getBirthday(): String = SPUtils.getInstance().getString(BIRTHDAY, "1970-01-01")

    /**
     * 年龄
     */
    fun getAge(): String = SPUtils.getInstance().getString(AGE, "1")

    /**
     * 地址
     */
    fun setAddress(address: String) {
        SPUtils.getInstance().put(ADDRESS, address)
    }

    /**
     * 地址
     */
    fun getAddress(): String = SPUtils.getInstance().getString(ADDRESS, "")

    /**
     * 手机
     */
    fun setPhone(phone: String) {
        SPUtils.getInstance().put(PHONE, phone)
    }

    /**
     * 手机
     */
    fun getPhone(): String = SPUtils.getInstance().getString(PHONE, "")

    /**
     * 是否记住密码
     */
    fun setRemember(remember: Boolean) {
        // This only stores the flag. Setting it to false does not call setPassword or remove the
        // encrypted password, so callers must clear that themselves if needed.
        SPUtils.getInstance().put(REMEMBER_PASSWORD, remember)
    }

    /**
     *  是否记住密码
     */
    fun getRemember() = SPUtils.getInstance().getBoolean(REMEMBER_PASSWORD, false)

    /**
     * 序列号
     */
    fun setSerialNo(number: String) {
        SPUtils.getInstance().put(SERIAL_NO, number)
    }

    /**
     *  序列号
     */
    fun getSerialNo(): String = SPUtils.getInstance().getString(SERIAL_NO, "")

    /**
     * 品牌ID
     */
    fun setPdtTypeId(pdtTypeId: String) {
        // getPdtTypeId returns "1574" until a value is stored here.
        SPUtils.getInstance().put(PDT_TYPE_ID, pdtTypeId)
    }

    /**
     * 品牌ID
     */
    fun getPdtTypeId(): String = SPUtils.getInstance().getString(PDT_TYPE_ID, "1574")

    /**
     * 首次引导标志
     */
    fun setGuideFirst(hasShow: Boolean) {
        // getGuideFirst defaults to true, so it reads true on a fresh install before anything is
        // written. getGuideSecond defaults to false.
        SPUtils.getInstance().put(GUIDE_FIRST, hasShow)
    }

    /**
     * 首次引导标志
     */
    fun getGuideFirst() = SPUtils.getInstance().getBoolean(GUIDE_FIRST, true)

    /**
     * 第二次引导标志
     */
    fun setGuideSecond(hasShow: Boolean) {
        // Unlike getGuideFirst, getGuideSecond reads false on a fresh install.
        SPUtils.getInstance().put(GUIDE_SECOND, hasShow)
    }

    /**
     * 第二次引导标志
     */
    fun getGuideSecond() = SPUtils.getInstance().getBoolean(GUIDE_SECOND, false)

    /**
     * 头像签名
     */
    fun setHeadKey(headKey: Long) {
        // getHeadKey returns 0 while no key has been stored.
        SPUtils.getInstance().put(HEAD_KEY, headKey)
    }

    /**
     * 头像签名
     */
    fun getHeadKey() = SPUtils.getInstance().getLong(HEAD_KEY, 0)

    /**
     * 是否已经判断过序列号
     */
    fun setHasCheckSerial(hasCheckSerial: Boolean) {
        // getHasCheckSerial defaults to true, so before anything is written it reports that the
        // check was already done.
        SPUtils.getInstance().put(HAS_CHECK_SERIAL, hasCheckSerial)
    }

    /**
     * 是否已经判断过序列号
     */
    fun getHasCheckSerial() = SPUtils.getInstance().getBoolean(HAS_CHECK_SERIAL, true)

    /**
     * 纬度
     */
    fun setLat(lat: String) {
        // Latitude and longitude are kept as strings and read back as "0" when unset; any numeric
        // parsing is left to callers.
        SPUtils.getInstance().put(LAT, lat)
    }

    /**
     * 纬度
     */
    fun getLat(): String = SPUtils.getInstance().getString(LAT, "0")

    /**
     * 经度
     */
    fun setLon(lon: String) {
        SPUtils.getInstance().put(LON, lon)
    }

    /**
     * 经度
     */
    fun getLon(): String = SPUtils.getInstance().getString(LON, "0")

    /**
     * 蓝牙连接信息
     */
    fun setDeviceAddress(deviceAddress: String) {
        // The address and the name take two separate puts, so a reader between the two calls can
        // see a new address next to an old name.
        SPUtils.getInstance().put(DEVICE_ADDRESS, deviceAddress)
    }

    /**
     * 蓝牙连接信息
     */
    fun getDeviceAddress(): String =
        SPUtils.getInstance().getString(DEVICE_ADDRESS, "")

    /**
     * 蓝牙连接信息
     */
    fun setDeviceName(deviceName: String) {
        SPUtils.getInstance().put(DEVICE_NAME, deviceName)
    }

    /**
     * 蓝牙连接信息
     */
    fun getDeviceName(): String =
        SPUtils.getInstance().getString(DEVICE_NAME, "")

    /**
     * 蓝牙自动连接标志
     */
    fun setAutoConnect(autoConnect: Boolean) {
        // getAutoConnect stays false until this stores true.
        SPUtils.getInstance().put(AUTO_CONNECT, autoConnect)
    }

    /**
     * 蓝牙自动连接标志
     */
    fun getAutoConnect() =
        SPUtils.getInstance().getBoolean(AUTO_CONNECT, false)

    /**
     * 语言设置
     */
    fun setLanguage(context: Context,language: String) {
        // This goes through the framework default preferences for the given context, not the
        // SPUtils store, so the value can only be read back through getLanguage.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LANGUAGE, language).apply()
    }

    /**
     * 语言设置
     */
    fun getLanguage(context: Context): String {
        // The default is a non-null "", so a missing key returns "" and the !! does not throw in
        // that case.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE, "")!!
    }

    /**
     * 蓝牙服务类型
     */
    fun setBluetoothType(type: Int) {
        // getBluetoothType returns 1 until a type is stored.
        SPUtils.getInstance().put(BLUETOOTH_TYPE, type)
    }

    /**
     * 蓝牙服务类型
     */
    fun getBluetoothType() = SPUtils.getInstance().getInt(BLUETOOTH_TYPE, 1)

    /**
     * 是否使用静止状态下测试电池
     */
    fun setHasBatteryRest(rest: Boolean) {
        // getHasBatteryRest reads this flag from the same store, defaulting to false.
        SPUtils.getInstance().put(HAS_BATTERY_REST, rest)
    }

    /**
     * The three selections have different defaults: select1 and select3 read -1 when unset,
     * select2 reads 0. A single sentinel check will not cover all three.
     */
    fun setBatterySelect1(select: Int) {
        SPUtils.getInstance().put(BATTERY_SELECT_1, select)
    }

    fun getBatterySelect1() = SPUtils.getInstance().getInt(BATTERY_SELECT_1, -1)

    fun setBatterySelect2(select: Int) {
        SPUtils.getInstance().put(BATTERY_SELECT_2, select)
    }

    fun getBatterySelect2() = SPUtils.getInstance().getInt(BATTERY_SELECT_2, 0)

    fun setBatterySelect3(select: Int) {
        SPUtils.getInstance().put(BATTERY_SELECT_3, select)
    }

    fun getBatterySelect3() = SPUtils.getInstance().getInt(BATTERY_SELECT_3, -1)

    fun setBatterySelectValue3(select: Int) {
        // getBatterySelectValue3 returns 100 until a value is stored.
        SPUtils.getInstance().put(BATTERY_SELECT_VALUE3, select)
    }

    fun getBatterySelectValue3() = SPUtils.getInstance().getInt(BATTERY_SELECT_VALUE3, 100)

    /**
     * 是否使用静止状态下测试电池
     */
    fun getHasBatteryRest(context: Context): Boolean {
        return SPUtils.getInstance().getBoolean(HAS_BATTERY_REST, false)
    }

    /**
     * 是否已经展示过用户协议
     */
    fun setHasShowClause(hasShowClause: Boolean) {
        SPUtils.getInstance().put(HAS_SHOW_CLAUSE, hasShowClause)
    }

    /**
     * 是否已经展示过用户协议
     */
    fun getHasShowClause() = SPUtils.getInstance().getBoolean(HAS_SHOW_CLAUSE, false)

    //这些是关于设置获取时区的
    /**
     * 是否获取到时区
     */
    fun setIsZone(isZone: Boolean) {
        // getIsZone defaults to true, so it reads true before any value is written.
        SPUtils.getInstance().put(IS_ZONE, isZone)
    }

    /**
     * 是否获取到时区
     */
    fun getIsZone() = SPUtils.getInstance().getBoolean(IS_ZONE, true)

    /**
     * 时区
     */
    fun setShowZone(showZone: String) {
        // Until a value is stored, getShowZone works out the device's short standard-time zone
        // name on every call, so it follows changes to the device zone; once set, the stored
        // string is returned as is.
        SPUtils.getInstance().put(SHOW_ZONE, showZone)
    }

    /**
     * 时区
     */
    fun getShowZone(): String = SPUtils.getInstance().getString(SHOW_ZONE, TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))

    /**
     * 时间显示样式
     */
    fun setDateFormat(dateFormat: String) {
        // getDateFormat returns the pattern "yyyy/MM/dd" until another pattern is stored; the
        // string is saved without being checked.
        SPUtils.getInstance().put(DATE_FORMAT, dateFormat)
    }

    /**
     * 时间显示样式
     */
    fun getDateFormat(): String = SPUtils.getInstance().getString(DATE_FORMAT, "yyyy/MM/dd")

    /**
     * apk下载
     */
    fun setDownloadApk(value: String) {
        // getDownloadApk returns "bt.apk" when nothing has been stored.
        SPUtils.getInstance().put(DOWNLOAD_APK, value)
    }

    /**
     * apk下载
     */
    fun getDownloadApk(): String = SPUtils.getInstance().getString(DOWNLOAD_APK, "bt.apk")

    /**
     * apk下载id
     */
    fun setDownloadApkID(value: Long) {
        // getDownloadApkID returns -1 until an id is stored.
        SPUtils.getInstance().put(DOWNLOAD_APK_ID, value)
    }

    /**
     * apk下载id
     */
    fun getDownloadApkID() = SPUtils.getInstance().getLong(DOWNLOAD_APK_ID, -1)

    /**
     * 判断是否登出成功
     */
    fun setIsLanguageSuccess(value: Boolean) {
        // The flag reads false until set; it lives under the is_language_success key.
        SPUtils.getInstance().put(IS_LANGUAGE_SUCCESS, value)
    }

    /**
     * 判断是否登出成功
     */
    fun getIsLanguageSuccess() = SPUtils.getInstance().getBoolean(IS_LANGUAGE_SUCCESS, false)

    /**
     *  到底是用户登录了还是游客登录了
     */
    fun setLoginType(value: String) {
        // Any string is accepted; getLoginType returns "user" when nothing has been stored.
        SPUtils.getInstance().put(LOGIN_TYPE, value)
    }

    /**
     *  到底是用户登录了还是游客登录了
     */
    fun getLoginType(): String = SPUtils.getInstance().getString(LOGIN_TYPE, "user")

    /**
     * 音量键切换间隔
     */
    fun setVolIntervalTime(value: Int) {
        // getVolIntervalTime returns 1 until a value is stored; this object applies no unit or
        // range.
        SPUtils.getInstance().put(VOL_INTERVAL_TIME, value)
    }

    /**
     * 音量键切换间隔
     */
    fun getVolIntervalTime() = SPUtils.getInstance().getInt(VOL_INTERVAL_TIME, 1)

    /**
     *  备份本地头像路径
     */
    fun setLocalHeadIconPath(value: String) {
        SPUtils.getInstance().put(LOCAL_HEAD_ICON_PATH, value)
    }

    /**
     *  备份本地头像路径
     */
    fun getLocalHeadIconPath(): String = SPUtils.getInstance().getString(LOCAL_HEAD_ICON_PATH, "")

    /**
     *  版本检测日期
     */
    fun setVersionCheckDate(value: Long) {
        // getVersionCheckDate returns 0 until set, which is earlier than any
        // System.currentTimeMillis() value.
        SPUtils.getInstance().put(VERSION_CHECK_DATE, value)
    }

    /**
     *  版本检测日期
     */
    fun getVersionCheckDate() = SPUtils.getInstance().getLong(VERSION_CHECK_DATE, 0)

    /**
     *  api 请求地址
     */
    fun setBaseHost(value: String) {
        // getBaseHost returns "" when no host has been stored.
        SPUtils.getInstance().put(BASE_HOST, value)
    }

    /**
     *  api 请求地址
     */
    fun getBaseHost(): String = SPUtils.getInstance().getString(BASE_HOST, "")

    /**
     * 电池提示
     */
    fun setBatteryTips(value: Int) {
        // Each of the three tip counters, battery, cranking and charging, reads 0 until it is set.
        SPUtils.getInstance().put(BATTERY_TIPS, value)
    }

    /**
     * 电池提示
     */
    fun getBatteryTips() = SPUtils.getInstance().getInt(BATTERY_TIPS, 0)

    /**
     * 启动提示
     */
    fun setCrankingTips(value: Int) {
        SPUtils.getInstance().put(CRANKING_TIPS, value)
    }

    /**
     * 启动提示
     */
    fun getCrankingTips() = SPUtils.getInstance().getInt(CRANKING_TIPS, 0)

    /**
     * 充电提示
     */
    fun setchargingTips(value: Int) {
        SPUtils.getInstance().put(CHARGING_TIPS, value)
    }

    /**
     * 充电提示
     */
    fun getchargingTips() = SPUtils.getInstance().getInt(CHARGING_TIPS, 0)

    /**
     * 设备序列号
     */
    fun setDeviceSn(value: String) {
        // The device serial, software version, software code and firmware strings all read ""
        // until the matching setter runs.
        SPUtils.getInstance().put(DEVICE_SN, value)
    }

    /**
     * 设备序列号
     */
    fun getDeviceSn(): String = SPUtils.getInstance().getString(DEVICE_SN, "")

    /**
     * 设备软件版本号
     */
    fun setDeviceVersion(value: String) {
        SPUtils.getInstance().put(DEVICE_VERSION, value)
    }

    /**
     * 设备软件版本号
     */
    fun getDeviceVersion(): String = SPUtils.getInstance().getString(DEVICE_VERSION, "")

    /**
     * 设备软件编码
     */
    fun setDeviceSoftCode(value: String) {
        SPUtils.getInstance().put(DEVICE_SOFTCODE, value)
    }

    /**
     * 设备软件编码
     */
    fun getDeviceSoftCode(): String = SPUtils.getInstance().getString(DEVICE_SOFTCODE, "")
    /**
     * 设备固件版本
     */
    fun setDeviceFirmwareCode(value: String) {
        // The value is stored under the key "deviceFirmware", although the accessors are named
        // FirmwareCode.
        SPUtils.getInstance().put(DEVICE_FIRMWARE, value)
    }

    /**
     * 设备固件版本
     */
    fun getDeviceFirmwareCode(): String = SPUtils.getInstance().getString(DEVICE_FIRMWARE, "")


}
