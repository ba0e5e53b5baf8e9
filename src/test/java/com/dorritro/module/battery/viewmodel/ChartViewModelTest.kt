package com.dorritro.module.battery.viewmodel

import com.dorritro.jumpsurge.AppRun
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.lib.core.db.entity.VoltageEntity
import com.dorritro.lib.core.tools.TimeTool
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Voltage history: logged voltages rolled into minute, hour and day means, ranges with max and min. */
@RunWith(RobolectricTestRunner::class)
class ChartViewModelTest {

    @Test
    fun logsRollIntoMinuteHourAndDayRangesWithMaxAndMin() {
        // A zone without summer time, so the buckets do not move while the test runs.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"))
        val now = System.currentTimeMillis()
        val hour = 3_600_000L
        val day2 = TimeTool.timeToMinute(now, 4) - 48 * hour
        val day1 = day2 + 24 * hour
        val logs = listOf(
            day2 + 10 * hour + 10_000 to 12.0f, day2 + 10 * hour + 40_000 to 12.4f, day2 + 10 * hour + 300_000 to 12.2f,
            day2 + 14 * hour to 12.8f, day1 + 9 * hour to 11.6f, day1 + 9 * hour + 30_000 to 11.8f
        )
        val db = AppDatabase.getInstance()
        runBlocking(Dispatchers.IO) {
            logs.forEach { (t, v) -> db.volDao().insert(VoltageEntity().apply { userId = UserInfoManager.getUserId(); createTime = t; vol = v }) }
        }
        val model = ChartViewModel()
        val results = ArrayList<ChartViewModel.ChartList>()
        model.resultVolLiveData.observeForever { results += it }
        fun query(block: suspend ChartViewModel.() -> Unit): ChartViewModel.ChartList {
            val before = results.size
            runBlocking { model.block() }
            AppRun.waitFor { results.size > before }
            return results.last()
        }
        // The rows of a range (the roll-up's vol 0 marker left out) as (time, vol), then max and min.
        fun ChartViewModel.ChartList.check(rows: List<Pair<Long, Float>>, max: Float, min: Float) {
            val kept = dataList.filter { it.vol > 0 }
            assertEquals(rows.map { it.first }, kept.map { it.createTime })
            rows.zip(kept).forEach { (r, k) -> assertEquals(r.second, k.vol, 0.001f) }
            assertEquals(max, maxVol, 0.001f)
            assertEquals(min, minVol, 0.001f)
        }

        // 5 days of minutes: two logs of 10:00 make one mean.
        val minutes = listOf(day2 + 10 * hour to 12.2f, day2 + 10 * hour + 300_000 to 12.2f, day2 + 14 * hour to 12.8f, day1 + 9 * hour to 11.7f)
        query { queryLogVols(2, now, 7) }.run { check(minutes, 12.8f, 11.7f); assertEquals(7, action) }
        // Again in the same minute: already rolled, nothing added twice.
        query { queryLogVols(2, now, 8) }.check(minutes, 12.8f, 11.7f)
        // Hours, and days.
        query { queryLogVols(3, now, 3) }.check(listOf(day2 + 10 * hour to 12.2f, day2 + 14 * hour to 12.8f, day1 + 9 * hour to 11.7f), 12.8f, 11.7f)
        query { queryLogVols(4, now, 4) }.check(listOf(day2 to 12.35f, day1 to 11.7f), 12.35f, 11.7f)
        // A range forward from a start: the hours from 12:00 of the first day.
        query { queryLogVolsByStartTime(3, day2 + 12 * hour) }.check(listOf(day2 + 14 * hour to 12.8f, day1 + 9 * hour to 11.7f), 12.8f, 11.7f)
        // Buckets lie in the zone that times are shown in, also when it is not the device's.
        SharedManager.setShowZone("GMT+05:30")
        assertEquals("2023-11-15 03:00:00", TimeTool.showDateType(TimeTool.timeToMinute(1_700_000_123_456, 3)))
    }
}
