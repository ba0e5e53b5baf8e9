/*
 * Sets up the whole app when the process starts and holds shared Bluetooth state for it. At
 * startup it stores a static instance, sets up XLog file logging, initializes ARouter, applies the
 * saved or system language and registers a receiver for Bluetooth adapter state changes.
 * connectBluetooth binds BluetoothLeService, and coreConnect's callback fills coreService and
 * bluetoothService. disconnectService clears them and posts a BluetoothConnectEvent with 602.
 * isConnected, isBluetoothRest and deviceName read this state for other code, and exitAll tears
 * everything down before ending the process.
 */
package com.dorritro.lib.core

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.TimeUtils
import com.elvishew.xlog.LogConfiguration
import com.elvishew.xlog.XLog
import com.elvishew.xlog.flattener.PatternFlattener
import com.elvishew.xlog.printer.AndroidPrinter
import com.elvishew.xlog.printer.Printer
import com.elvishew.xlog.printer.file.FilePrinter
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy2
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator
import com.dorritro.lib.core.bluetooth.ABluetoothService
import com.dorritro.lib.core.bluetooth.BluetoothType
import com.dorritro.lib.core.bluetooth.core.BluetoothLeService
import com.dorritro.lib.core.bluetooth.event.BluetoothConnectEvent
import com.dorritro.lib.core.broadcast.BluetoothBroadcastReceiver
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.tools.AppLanguageUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.util.Date
import kotlin.system.exitProcess

open class BaseApplication : Application() {

    companion object {
        /** 上下文对象 */
        lateinit var instance: BaseApplication
    }

    /** 当前蓝牙连接的服务对象 */
    var bluetoothService: ABluetoothService? = null
        /**
         * Only the coreConnect callback assigns a service here, and only disconnectService sets it
         * back to null.
         */
        private set
    var coreService: BluetoothLeService? = null
        private set

    private val bluetoothObserver: BluetoothBroadcastReceiver by lazy { BluetoothBroadcastReceiver() }

    /** 当前连接的蓝牙设备对象 */
    var connectDevice: BluetoothDevice? = null
    /** 页面是否处于活动状态 */
    var uiActive = false
    /**
     * Set to 4 each time the LE service binds, the same value that connectBluetooth checks
     * BluetoothType.getType against.
     */
    var selectService = 4
    /** 蓝牙开启状态 */
    var isBluetoothOpen = true
    /**
     * exitAll calls finish on every activity in this list, but nothing in this class adds to it.
     */
    var activitys: ArrayList<Activity> = ArrayList()
    /** 检测报告页面是否需要更新数据,需要初始化检测报告页面监听数据 */
    var isReportNeedRefresh = false
    /** wifi与VOL连接是否成功 */
    var isVolLogFinish = false

    /** 首页弹框收集 */
    var loadedVolWait = false

    /** 为 true 时始终视为蓝牙已连接 */
    var testSkip = false

    override fun onCreate() {
        super.onCreate()
        // Assigned before the other setup steps so that code they reach can already use the
        // companion instance.
        instance = this
        initLog()
        initARouter()
        onLanguageChange()

        registerReceiver(bluetoothObserver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    fun exitAll() {
        disconnectService() // 退出主程序时，断开服务，即蓝牙连接断开
        for (activity in activitys) {
            activity.finish()
        }
        CoroutineScope(Dispatchers.Main).launch {
            // The 300 ms wait gives the queued finish calls and the disconnect event time to run
            // on the main thread before exitProcess(0) ends the process.
            delay(300)
            exitProcess(0)
        }
    }

    /**
     * 日志配置初始化
     */
    private fun initLog() {
        val fileName: String
        val nowTimeStr: String = TimeUtils.date2String(Date(), "yyyy-MM-dd")
        // ChangelessFileNameGenerator keeps this one name, such as logs_yyyy-MM-dd.log, so a
        // process that runs past midnight keeps writing to the first day's file.
        fileName = "logs_$nowTimeStr.log"
        // The !! makes onCreate throw if external storage is unavailable and getExternalFilesDir
        // returns null.
        val absolutePath = getExternalFilesDir("log")!!.absolutePath
        //日志文件总量超过一定大小后则覆盖最旧的日志
        val fileSizeBackupStrategy = FileSizeBackupStrategy2(5 * 1024 * 1024, 100)
        //日志文件在一定有效期后清除
        val cleanStrategy = FileLastModifiedCleanStrategy((30 * 24 * 3600).toLong()) //最大保存30天
        val config = LogConfiguration.Builder()
            .logLevel(Int.MIN_VALUE) //指定日志级别，低于该级别的日志将不会被打印
            .tag("APP_LOG") //指定 TAG
            .build()
        val androidPrinter: Printer = AndroidPrinter(true) //通过 android 系统 log 打印日志的打印器，未加入 XLog
        val filePrinter: Printer = FilePrinter.Builder(absolutePath)
            .fileNameGenerator(ChangelessFileNameGenerator(fileName))// 指定日志文件名生成器
            .backupStrategy(fileSizeBackupStrategy)//指定日志文件备份策略
            .cleanStrategy(cleanStrategy) //指定日志文件清除策略
            .flattener(PatternFlattener("{d}, {L}, {t}, {m}"))
            .build()
        XLog.init(config, filePrinter)
    }

    private fun initARouter(){
        ARouter.init(this);
    }

    override fun attachBaseContext(base: Context?) {
        // This runs before onCreate, so getAppLanguage, including any subclass override, is called
        // before instance or logging is set up, and a null base would throw.
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(base!!,getAppLanguage(base)))
    }

    open fun onLanguageChange() {
        // When no language is stored yet, the system language is applied and then saved, so later
        // launches take the else branch.
        if (TextUtils.isEmpty(SharedManager.getLanguage(baseContext))) {
            val language :String
            language = AppLanguageUtils.getSystemLanguage()
            LanguageUtils.applyLanguage(AppLanguageUtils.getLocaleByLanguage(language))
            SharedManager.setLanguage(baseContext,language)
        } else {
            LanguageUtils.applyLanguage(AppLanguageUtils.getLocaleByLanguage(SharedManager.getLanguage(this)))
        }
        //创建并立即销毁一个 WebView
        WebView(this).destroy()
    }

    /**
     * Open so subclasses can choose the language that attachBaseContext wraps the context with.
     */
    open fun getAppLanguage(context: Context): String {
        return SharedManager.getLanguage(context)
    }

    /**
     * 返回蓝牙是否已连接，供外部调用
     */
    val isConnected: Boolean
        get() = if (testSkip) true else
            bluetoothService?.isConnect() ?: false


    /**
     * 返回蓝牙是否正常工作复位状态，供外部调用
     */
    val isBluetoothRest: Boolean
        get() = bluetoothService?.resetStatus == 0

    /**
     * 返回蓝牙已连接的设备名
     */
    val deviceName: String
        get() {
            // Falls back to the fixed name when there is no device or its name is empty.
            return if (connectDevice != null && !TextUtils.isEmpty(connectDevice!!.name)) {
                connectDevice!!.name
            } else "JS200PRO"
        }

    fun disconnectService() {
        if (bluetoothService != null) {
            bluetoothService!!.disconnect()
            // Only the LE service was bound through bindService, so only it gets unbound, after
            // disconnect has already run.
            if (bluetoothService is BluetoothLeService) {
                unbindService(coreConnect)
            }
            connectDevice = null
            bluetoothService = null
        } else {
            Log.w("123", "蓝牙服务没有运行，不需要解绑")
        }
        // The event is posted in both branches, so listeners are told about the disconnect even
        // when no service was running.
        EventBus.getDefault().post(BluetoothConnectEvent(602, null))
    }

    /**
     * Unlike disconnectService, this keeps bluetoothService and the binding, and clears only the
     * device.
     */
    fun releaseGatt() {
        if (bluetoothService != null) {
            bluetoothService!!.releaseGatt()
            connectDevice = null
        } else {
            Log.w("123", "蓝牙服务没有运行，不需要解绑")
        }
    }

    /**
     * 连接设备
     * @param device
     * 连接JS2000
     */
    fun connectBluetooth(device: BluetoothDevice) {
        // Only type 4 devices are bound, and the address is passed in the "address" extra.
        // connectDevice is not set here.
        if (BluetoothType.getType(device) == 4) {
            val intent = Intent(this, BluetoothLeService::class.java)
            intent.putExtra("address", device.address)
            bindService(intent, coreConnect, BIND_AUTO_CREATE)
        } else {
            XLog.w("连接的设备不是JS2000")
        }
    }

    private var coreConnect = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Any other binder type is ignored, and every field stays as it was.
            if (service is BluetoothLeService.BluetoothBinder) {
                coreService = service.getService()
                selectService = 4
                SharedManager.setBluetoothType(4)
                bluetoothService = coreService
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Log.w("123", "BluetoothLeService onServiceDisconnected")
            // bluetoothService keeps pointing at the old service until disconnectService clears
            // it.
            coreService = null
        }
    }
}
