/*
 * Mutable holder for a cranking test; BTCoreCheckCmd.checkCrankingResult sets only startVol,
 * startTime and startState.
 */
package com.dorritro.lib.core.bluetooth.bean

class CrankingBean {
    /** 最小电压值 */
    var minVol = 0L.toFloat()
    /** 起跳电压 */
    var startVol = 0.0f
    /** 启动时间 */
    var startTime = 0

    /** 启动结果，只用于蓝牙 */
    var startState = 0       //结束的时候，0代表成功，非0代表失败

    var vols = ""

    /** 最低点的索引 */
    var minIndex = 0

    /** 开始点的索引 */
    var startIndex = 0

    var type = 0

    /**
     * Lists every field except vols.
     */
    override fun toString(): String {
        return "CrankingBean(minVol=$minVol, startVol=$startVol, startTime=$startTime, startState=$startState, minIndex=$minIndex, startIndex=$startIndex, type=$type)"
    }
}
