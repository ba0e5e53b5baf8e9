package com.dorritro.module.battery.bean

/** A step or failure of a test for the screen: [code] (1002 refused, 1003 no reply, 2001/2002 step done, 4003 step failed) and its text. */
class BatteryTestTip(val code: Int, val msg: String?)

/** One row of the battery result: title and value. */
class BatteryResultsBean {
    var batteryTitle: String? = null
    var batteryValue: String? = null
}
