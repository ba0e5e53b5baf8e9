package com.dorritro.lib.core.bluetooth

import androidx.lifecycle.LifecycleService

/** The service that holds the link to the tester and what was read from it. */
abstract class ABluetoothService : LifecycleService() {
    var sn: String = ""
    var deviceCode: String = ""
    var versionCode: String = ""
    var versionName: String = ""
    var softCode: String = ""
    var firmware: String = ""
    /** 0 when the tester's reset went well. */
    var resetStatus: Int = 0

    abstract fun isConnect(): Boolean

    abstract fun disconnect()

    abstract fun releaseGatt()

    abstract fun resetBluetooth()
}
