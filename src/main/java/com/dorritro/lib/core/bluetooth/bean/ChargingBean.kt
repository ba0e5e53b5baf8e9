/*
 * Holds charging-test readings; checkRipple, checkLoad and checkNoLoad each fill one field.
 */
package com.dorritro.lib.core.bluetooth.bean

class ChargingBean {
    var noLoadVol: Float = 0f
    var loadedVol: Float = 0f
    var ripple: Float = 0f
    var currentVol: Float = 0f
    var status: Int = 0
}
