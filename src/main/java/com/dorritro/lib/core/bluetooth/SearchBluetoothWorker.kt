/*
 * Runs a one-shot Bluetooth device search as a WorkManager worker and blocks the worker thread
 * until the search ends. doWork registers with EventBus. A coroutine on the IO dispatcher then
 * starts an LE scan, or classic discovery when isBle is false, waits SCAN_PERIOD and calls
 * stopScanDevice. Found devices pass through findDevice, which posts a result event only for
 * devices accepted by BluetoothType.isJS2000. The search ends on that timeout or on a
 * BleSearchEvent of type 2; both paths go through stopScanDevice, which posts a closing event and
 * releases the latch so doWork can unregister and return.
 */
package com.dorritro.lib.core.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.ParcelUuid
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.bean.event.ble.BleSearchEvent
import com.dorritro.lib.core.bean.event.ble.BluetoothSearchResultEvent
import com.dorritro.lib.core.bluetooth.bean.SearchResult
import com.dorritro.lib.core.tools.PermissionTool
import com.dorritro.lib.core.tools.ToastTools
import java.util.UUID
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * <DESC>
 *   蓝牙搜索任务
 * </DESC>
 */
class SearchBluetoothWorker(val context: Context, params: WorkerParameters) : Worker(context, params) {

    private val bluetoothAdapter: BluetoothAdapter by lazy { BluetoothAdapter.getDefaultAdapter() }

    /**
     * Addresses already reported in the current LE scan; startScanDevice clears it so each search
     * forwards a device at most once.
     */
    private val addressList = ArrayList<String>()

    /**
     * Chooses LE scanning or classic discovery in start, stop and destroy; create sets it to true
     * before any scan begins.
     */
    private var isBle = false

    /**
     * doWork 在 lifeCountDown.await() 处阻塞，直到 stopScanDevice（搜索超时或收到停止搜索事件）执行 lifeCountDown.countDown()
     */
    private val lifeCountDown = CountDownLatch(1)

    private val scanCallback: ScanLeCallback by lazy { ScanLeCallback() }
    private var searchJob: Job? = null

    /**
     * Classic-discovery path: each ACTION_FOUND broadcast carrying a device becomes a findDevice
     * call, with no address deduplication as the LE callback does.
     */
    private val discoveryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (BluetoothDevice.ACTION_FOUND == intent.action) {
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                device?.let {
                    findDevice(SearchResult(device), device.type)
                }
            }
        }
    }

    override fun doWork(): Result {
        // Without scan permission the worker finishes at once and still returns success, so
        // WorkManager schedules no retry.
        if (!PermissionTool.checkBluetoothScan()) {
            XLog.w("缺少授权")
            return Result.success()
        }
        create()
        // The endless loop after startScanDevice keeps the job alive until stopScanDevice cancels
        // it; the pending delay then throws cancellation and the coroutine ends.
        searchJob = CoroutineScope(Dispatchers.IO).launch {
            delay(300)
            startScanDevice()
            while (true) {
                delay(100)
            }
        }
        // Blocks the worker's background thread until stopScanDevice counts down; the latch starts
        // at 1, so a second stop call does not block or count further.
        lifeCountDown.await()
        XLog.i("蓝牙搜索结束")
        Log.e(TAG, "SearchBluetoothService onDestroy")
        destroy()
        return Result.success()
    }


    override fun onStopped() {
        super.onStopped()
        Log.e(TAG, "SearchBluetoothService onStopped")
    }

    /**
     * 设定搜索方式并注册 EventBus
     */
    private fun create() {
        isBle = true
        EventBus.getDefault().register(this)
    }

    /**
     * 注销 EventBus 及经典蓝牙广播接收器
     */
    private fun destroy() {
        EventBus.getDefault().unregister(this)
        if (!isBle) {
            context.unregisterReceiver(discoveryReceiver)
        }
    }

    private fun initBlueManager() {
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            ToastTools.showShort("蓝牙不支持")
        }
    }

    private suspend fun startScanDevice() {
        initBlueManager()
        addressList.clear()
        if (isBle) {
            XLog.w("开始搜索 startScan")
            // With Bluetooth off there is no LE scanner: nothing is scanned and the timeout still
            // ends the search.
            val  bluetoothLeScanner = bluetoothAdapter.bluetoothLeScanner
            bluetoothLeScanner?.startScan(scanFilters(), scanSettings(), scanCallback)
        } else {
            XLog.w("开始搜索 startDiscovery")
            bluetoothAdapter.startDiscovery()
        }
        // With SCAN_PERIOD at 15000 ms the scan runs 15 s and the log below prints 15000 / 1000 =
        // 15; if a stop event cancels the job first, this delay throws and the timeout stop is
        // skipped.
        delay(SCAN_PERIOD)
        Log.w(TAG, "搜索了${SCAN_PERIOD / 1000}s主动停止任务")
        stopScanDevice()
    }

    /**
     * 停止搜索
     */
    private fun stopScanDevice() {
        if (isBle) {
            val bluetoothLeScanner = bluetoothAdapter.bluetoothLeScanner
            bluetoothLeScanner?.stopScan(scanCallback)
        } else {
            if (bluetoothAdapter.isDiscovering) {
                bluetoothAdapter.cancelDiscovery()
            }
        }
        // On the timeout path this cancels the very job that is running this call; the
        // cancellation takes effect only at that job's next suspension point.
        searchJob?.let {
            if (it.isActive) {
                it.cancel()
                searchJob = null
            }
        }
        // Every stop posts code 501, while findDevice posts 500 per matched device, so listeners
        // can tell results apart from the end of the search.
        EventBus.getDefault().post(BluetoothSearchResultEvent(501, null, null, null, null))
        lifeCountDown.countDown()
    }

    /**
     * 构建的过滤器不加入返回列表，扫描不做过滤，设备由 findDevice 筛选
     */
    private fun scanFilters(): ArrayList<ScanFilter> {
        val filters = ArrayList<ScanFilter>()
        val uuidList: MutableList<UUID> = ArrayList()
        uuidList.add(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"))
        uuidList.add(UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb"))
        for (uuid in uuidList) {
            ScanFilter.Builder()
                .setServiceUuid(ParcelUuid(uuid))
                .build()
        }

        return filters
    }


    private fun scanSettings(): ScanSettings {
        val builder = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)    //设置高功耗模式
            .setReportDelay(0)
        return builder.build()
    }

    inner class ScanLeCallback : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)

            val device = result!!.device
            // Keyed by MAC address, so repeated advertisements from one device produce only one
            // findDevice call per scan.
            var address = device.address
            if ( !addressList.contains(address)) {
                addressList.add(address)
                findDevice(SearchResult(device), device.type)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun searchEvent(event: BleSearchEvent) {
        // Only type 2 stops the search; any other BleSearchEvent is ignored. This handler runs on
        // the main thread, outside the IO coroutine.
        if (event.type == 2) {
            stopScanDevice()
        }
    }


    private fun findDevice(result: SearchResult, deviceType: Int) {
        // Devices rejected by BluetoothType.isJS2000 are dropped silently, so listeners only ever
        // receive accepted devices.
        if (BluetoothType.isJS2000( result.device )) {
            Log.w(TAG, "搜索到一个设备:${result.device.address}, name:${result.name}, type:${result.device.type}, deviceType:${deviceType}")
            EventBus.getDefault().post(BluetoothSearchResultEvent(500, result, deviceType, null, null))
        }
    }

    companion object {
        private const val TAG = "search_bluetooth"
        private const val SCAN_PERIOD: Long = 15000
    }

}
