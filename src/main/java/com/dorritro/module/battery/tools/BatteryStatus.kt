package com.dorritro.module.battery.tools

/** Test outcomes as the result screens show them. */
object BatteryStatus {

    /**
     * The tester's battery status (1 good, 2 needs charging, -2 low, -3 bad, -4 aged, else unknown) as
     * the result screen's: 0 good, 1 good but charge it, 2 low, 3 bad, 4 aged, 5 unknown.
     */
    fun batteryStatus(status: Int) = when (status) {
        1 -> 0
        2 -> 1
        -2 -> 2
        -3 -> 3
        -4 -> 4
        else -> 5
    }

    /** The alternator's no-load voltage as the charging result: 1 not charging (under 12.8 V), 2 low (under 13.2 V), 3 normal, 4 too high (over 14.8 V). */
    fun chargingStatus(vol: Float) = when {
        vol < 12.8f -> 1
        vol < 13.2f -> 2
        vol <= 14.8f -> 3
        else -> 4
    }

    /**
     * A cranking's voltage as the cranking result: 4 test failed, else 1 low (under 9.6 V: weak battery
     * or starter), 2 normal (under 10.5 V), 3 good.
     */
    fun crankingStatus(vol: Float, isFailure: Boolean) = when {
        isFailure -> 4
        vol < 9.6f -> 1
        vol < 10.5f -> 2
        else -> 3
    }
}
