/*
 * Mutable result holder that BTCoreCheckCmd.checkReadBatteryTest fills only after a successful
 * test.
 */
package com.dorritro.lib.core.bluetooth.bean

class BatteryBean {
    var voltage: Float = 0f
    var cca: Int = 0
    var resistance: Float = 0f
    var soh: Int = 0
    var soc: Int = 0
    var status: Int = 0
}
