package com.dorritro.lib.core.bean.event.ble

import com.dorritro.lib.core.bluetooth.bean.SearchResult

/** To the running scan: [type] 2 stops it. */
class BleSearchEvent(val type: Int)

/**
 * From the scan: [code] 500 a tester was found ([result], its [deviceType]); 501 the scan ended.
 * [rssi] and [scanRecord] are not filled by the scan.
 */
class BluetoothSearchResultEvent(
    val code: Int,
    val result: SearchResult?,
    val deviceType: Int?,
    val rssi: Int?,
    val scanRecord: ByteArray?
)
