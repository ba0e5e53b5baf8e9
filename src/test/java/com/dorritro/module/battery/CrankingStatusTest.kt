package com.dorritro.module.battery

import com.dorritro.module.battery.tools.BatteryStatus
import org.junit.Assert.assertEquals
import org.junit.Test

/** The cranking result's status from its voltage: a failed test wins; 9.6 V and 10.5 V are the bounds. */
class CrankingStatusTest {

    @Test
    fun statusByVoltageAndFailure() {
        assertEquals(listOf(4, 1, 2, 2, 3), listOf(BatteryStatus.crankingStatus(12.6f, true), BatteryStatus.crankingStatus(9.59f, false),
            BatteryStatus.crankingStatus(9.6f, false), BatteryStatus.crankingStatus(10.49f, false), BatteryStatus.crankingStatus(10.5f, false)))
    }
}
