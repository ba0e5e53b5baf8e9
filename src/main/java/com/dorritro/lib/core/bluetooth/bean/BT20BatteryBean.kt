/*
 * Plain mutable holder for battery readings; every field starts at zero.
 */
package com.dorritro.lib.core.bluetooth.bean

//设置电池参数
class BT20BatteryBean {
    var cca = 0
    var voltage = 0f
    var loadVol = 0.0f
    var time: Long = 0
    var status = 0   //  /-1：未知;1：良好;2：充电;-2：缺电;-3：差;-4:老化
}
