/*
 * Builds the voltage series a chart draws, and keeps the minute, hour and day summary tables
 * (volMinuteDao, volHourDao, volDayDao) filled from the raw voltage table. Each public query
 * method launches an IO coroutine that first awaits syncVol. It then reads the table picked by
 * selectTimeType (1 raw, 2 minute, 3 hour, 4 day) over a time window, copies the rows into
 * VoltageEntity form along with the window's max and min, and posts one ChartList to
 * resultVolLiveData. syncVol takes raw rows newer than a summary table's latest time, averages
 * them through getNewVolData and addData, and inserts the averages plus a zero-voltage marker. The
 * shared syncRun flag lets only one sync run at a time.
 */
package com.dorritro.module.battery.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.lib.core.db.entity.VoltageDayEntity
import com.dorritro.lib.core.db.entity.VoltageEntity
import com.dorritro.lib.core.db.entity.VoltageHourEntity
import com.dorritro.lib.core.db.entity.VoltageMinuteEntity
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.tools.TimeTool
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 获取图表绘制相关数据
 */
class ChartViewModel: BaseViewModel() {
    val resultLiveData = MutableLiveData<Int>()
    /**
     * Receives one ChartList per finished query, posted from an IO thread with postValue.
     * Observers get it on the main thread, and if several posts land before the main thread runs,
     * only the last is delivered.
     */
    val resultVolLiveData = MutableLiveData<ChartList>()
    /**
     * Result of one query: the rows in DAO order, the max and min voltage the DAO computed over
     * the same window, and an action code that only queryLogVols sets (queryLogVolsByStartTime
     * leaves 0). If no branch matches selectTimeType, the defaults remain: an empty list and 0 for
     * both bounds.
     */
    data class ChartList(
        var dataList: ArrayList<VoltageEntity> = ArrayList(),
        var maxVol: Float = 0f,
        var minVol: Float = 0f,
        var action: Int = 0
    )

    /**
     * Returns as soon as the coroutine is launched, without waiting for the query, and the result
     * arrives only through resultVolLiveData. The window ends at endLogTime and reaches back a
     * span chosen by selectTimeType.
     */
    suspend fun queryLogVols(selectTimeType: Int, endLogTime: Long, action: Int) {
        // viewModelScope cancels this work when the ViewModel is cleared, so a query still running
        // at that point posts nothing.
        viewModelScope.launch(Dispatchers.IO) {

            // Read once, and every DAO call below filters by this user.
            val userId = UserInfoManager.getUserId()
            val chartList = ChartList()
            // The reads below wait for syncVol so that newly summarised rows are included. If
            // another sync already holds syncRun, syncVol returns at once, and these reads may run
            // before that other sync finishes inserting.
            async { syncVol(selectTimeType) }.await()

            //startTime，endTime
            var startTime = when(selectTimeType) {
                // Spans are in milliseconds. Type 2 is 5 × 86,400,000 = 432,000,000, which still
                // fits in Int before it is subtracted from the Long. Type 4 is 365 × 86,400,000 =
                // 31,536,000,000, which needs the Long literal.
                2 -> { //5day
                    endLogTime - 5 * 24 * 60 * 60 * 1000
                }
                3 -> { //1month
                    endLogTime - 30 * 24 * 60 * 60 * 1000L * 10
                }
                4 -> { //1year
                    endLogTime - 24 * 60 * 60 * 1000L * 365
                }
                else -> { //1day
                    // Type 1 and any unknown type fall here: 2 × 60 × 60 × 1000 = 7,200,000 ms, a
                    // two-hour window, so an endLogTime of 10:00 gives a startTime of 08:00.
                    endLogTime - 2 * 60 * 60 * 1000
                }
            }

            // No branch matches types outside 1–4, so those post an empty ChartList with 0 for max
            // and min, even though a window was computed.
            when(selectTimeType) {
                1 -> { //1day
                    // The cast assumes the DAO returns an ArrayList. The raw rows are posted as
                    // they are, with no copy.
                    chartList.dataList = AppDatabase.getInstance().volDao().queryByTime(userId, startTime, endLogTime) as ArrayList<VoltageEntity>
                    chartList.maxVol = AppDatabase.getInstance().volDao().queryByTimeMax(userId, startTime, endLogTime)
                    chartList.minVol = AppDatabase.getInstance().volDao().queryByTimeMin(userId, startTime, endLogTime)
                    Log.w("chart", "电压数据:" + chartList.dataList.size)
                    Log.w("chart", "电压数据max vol:" + chartList.maxVol + ",min vol:" + chartList.minVol)
                }
                2 -> { //5day
                    // Summary rows are copied field by field into new VoltageEntity objects, so
                    // every branch posts the same element type. Fields not copied here, such as
                    // updateTime, keep whatever VoltageEntity's constructor sets.
                    AppDatabase.getInstance().volMinuteDao().queryByTime(userId, startTime, endLogTime).forEach { item ->
                        var voltageEntity = VoltageEntity()
                        voltageEntity.userId = item.userId
                        voltageEntity.sn = item.sn
                        voltageEntity.vol = item.vol
                        voltageEntity.info = item.info
                        voltageEntity.type = item.type
                        voltageEntity.createTime = item.createTime
                        chartList.dataList.add(voltageEntity)
                    }
                    // Max and min come from separate DAO queries over the same window, not from
                    // the list just built.
                    chartList.maxVol = AppDatabase.getInstance().volMinuteDao().queryByTimeMax(userId, startTime, endLogTime)
                    chartList.minVol = AppDatabase.getInstance().volMinuteDao().queryByTimeMin(userId, startTime, endLogTime)
                    Log.w("chart", "电压数据:" + chartList.dataList.size)
                    Log.w("chart", "电压数据max vol:" + chartList.maxVol + ",min vol:" + chartList.minVol)
                }
                3 -> { //1month
                    AppDatabase.getInstance().volHourDao().queryByTime(userId, startTime, endLogTime).forEach { item ->
                        var voltageEntity = VoltageEntity()
                        voltageEntity.userId = item.userId
                        voltageEntity.sn = item.sn
                        voltageEntity.vol = item.vol
                        voltageEntity.info = item.info
                        voltageEntity.type = item.type
                        voltageEntity.createTime = item.createTime
                        chartList.dataList.add(voltageEntity)
                    }
                    chartList.maxVol = AppDatabase.getInstance().volHourDao().queryByTimeMax(userId, startTime, endLogTime)
                    chartList.minVol = AppDatabase.getInstance().volHourDao().queryByTimeMin(userId, startTime, endLogTime)
                    Log.w("chart", "电压数据:" + chartList.dataList.size)
                    Log.w("chart", "电压数据max vol:" + chartList.maxVol + ",min vol:" + chartList.minVol)
                }
                4 -> { //1year
                    AppDatabase.getInstance().volDayDao().queryByTime(userId, startTime, endLogTime).forEach { item ->
                        var voltageEntity = VoltageEntity()
                        voltageEntity.userId = item.userId
                        voltageEntity.sn = item.sn
                        voltageEntity.vol = item.vol
                        voltageEntity.info = item.info
                        voltageEntity.type = item.type
                        voltageEntity.createTime = item.createTime
                        chartList.dataList.add(voltageEntity)
                    }
                    chartList.maxVol = AppDatabase.getInstance().volDayDao().queryByTimeMax(userId, startTime, endLogTime)
                    chartList.minVol = AppDatabase.getInstance().volDayDao().queryByTimeMin(userId, startTime, endLogTime)
                    Log.w("chart", "电压数据:" + chartList.dataList.size)
                    Log.w("chart", "电压数据max vol:" + chartList.maxVol + ",min vol:" + chartList.minVol)
                }
            }
            // action is stored only after the queries, so it has no effect on which rows are read.
            chartList.action = action
            // This only logs. The posted data is the same for every action.
            if(action == 4) { //为了log日志时间
                if (chartList.dataList.size > 0) {
                    Log.w("123", "log start:" + TimeTool.showDateType(chartList.dataList.first().createTime) + ", end:" + TimeTool.showDateType(chartList.dataList.last().createTime))
                }
            }
            resultVolLiveData.postValue(chartList)
        }
    }

    /**
     * Collapses a time-ordered raw list into one averaged entry per run of consecutive rows whose
     * TimeTool.showDateType(createTime, type) values are equal. Each row is compared only with the
     * row just before it, so equal buckets separated by a different bucket become separate
     * entries. An empty list returns an empty result. The returned items are the input objects
     * themselves, with vol overwritten by addData.
     */
    private fun getNewVolData(volData: List<VoltageEntity>, type: Int = 2): ArrayList<VoltageEntity> {
        var newData = ArrayList<VoltageEntity>()
        // start marks the first index of the run still being collected.
        var start = 0
        var end = 0
        // Trace with buckets A, A, B, B, B, C: index 1 matches; index 2 differs, so rows 0–1 are
        // averaged and start becomes 2. Indices 3 and 4 match. Index 5 is last and differs, so
        // rows 2–4 are averaged and row 5 is added alone, giving three entries.
        volData.forEachIndexed { index, voltageEntity ->
            if(index == 0) {
                // A one-element list has no later index to flush it, so it is added here as its
                // own run.
                if(index == volData.size - 1) {
                    addData(volData, newData, start, end)
                }
                return@forEachIndexed
            }
            // Index 0 never reaches this point, so index - 1 is always a valid index.
            var bucket = TimeTool.showDateType(voltageEntity.createTime, type) //index-th createTime
            var previousBucket = TimeTool.showDateType(volData[index - 1].createTime, type) //previous createTime
            //最后一个元素，要考虑两种情况：时间分钟数一样 或 不一样
            if(index == volData.size - 1) {
                // A new bucket on the last row closes the previous run (start..index-1) and adds
                // the last row as a one-row run of its own.
                if(bucket != previousBucket) {
                    addData(volData, newData, start, index - 1)
                    addData(volData, newData, index, index)
                    start = index
                }else {
                    //数据连续吗
                    if(newData.size == 0) { //连续
                        addData(volData, newData, 0, index)
                    }else {
                        addData(volData, newData, start , index)
                    }

                }
                end = index
            }else {
                // A change of bucket closes start..index-1. Here start is always at most index-1,
                // because it was last set at an earlier index.
                if(bucket != previousBucket) {
                    addData(volData, newData, start, index - 1)
                    start = index
                    end = index - 1
                }
            }
        }
        return newData
    }

    /**
     * Averages vol over volData[start..end] inclusive and appends volData[start] with that average
     * as its vol, so the entry keeps the first row's createTime and other fields. It requires
     * start <= end, and getNewVolData only calls it that way. Example: vols 3.6, 3.8 and 4.0 give
     * a total of 11.4 and a vol of 3.8.
     */
    private fun addData(volData: List<VoltageEntity>, newData: ArrayList<VoltageEntity>, start: Int, end: Int) {
        var item = volData[start]
        var total = 0f
        // The sum reads volData[start].vol before it is overwritten below, so the first row's
        // original value is counted.
        for (index in start..end) {
            total += volData[index].vol
        }
        // This writes into the input row itself, so the caller's raw list no longer holds the raw
        // voltage for that row.
        item.vol = total / (end - start + 1)
        newData?.add(item)
    }

    /**
     * Works like queryLogVols, except that the window starts at startLogTime and runs forward.
     * action stays 0, max and min are not logged, and the post waits 500 ms. The method returns
     * right after launching.
     */
    suspend fun queryLogVolsByStartTime(selectTimeType: Int, startLogTime: Long) {
        viewModelScope.launch(Dispatchers.IO) {

            val userId = UserInfoManager.getUserId()
            val chartList = ChartList()
            async { syncVol(selectTimeType) }.await()
            //startTime，endTime
            var endtime = when(selectTimeType) {
                // Same spans as in queryLogVols, all computed in Long here: 432,000,000 ms for
                // type 2, 31,536,000,000 ms for type 4, and 7,200,000 ms for type 1 and unknown
                // types.
                2 -> { //5day
                    startLogTime + 5 * 24 * 60 * 60 * 1000L
                }
                3 -> { //1month
                    startLogTime + 30 * 24 * 60 * 60 * 1000L * 10L
                }
                4 -> { //1year
                    startLogTime + 24 * 60 * 60 * 1000L * 365L
                }
                else -> { //1day
                    startLogTime + 2 * 60 * 60 * 1000L
                }
            }

            // Only types 1–4 fill the list. Any other type posts the empty defaults.
            when(selectTimeType) {
                1 -> { //1day
                    chartList.dataList = AppDatabase.getInstance().volDao().queryByTime(userId, startLogTime, endtime) as ArrayList<VoltageEntity>
                    chartList.maxVol = AppDatabase.getInstance().volDao().queryByTimeMax(userId, startLogTime, endtime)
                    chartList.minVol = AppDatabase.getInstance().volDao().queryByTimeMin(userId, startLogTime, endtime)
                    Log.w("chart", "电压数据:" + chartList.dataList.size)
                }
                2 -> { //5day
                    AppDatabase.getInstance().volMinuteDao().queryByTime(userId, startLogTime, endtime).forEach { item ->
                        var voltageEntity = VoltageEntity()
                        voltageEntity.userId = item.userId
                        voltageEntity.sn = item.sn
                        voltageEntity.vol = item.vol
                        voltageEntity.info = item.info
                        voltageEntity.type = item.type
                        voltageEntity.createTime = item.createTime
                        chartList.dataList.add(voltageEntity)
                    }
                    chartList.maxVol = AppDatabase.getInstance().volMinuteDao().queryByTimeMax(userId, startLogTime, endtime)
                    chartList.minVol = AppDatabase.getInstance().volMinuteDao().queryByTimeMin(userId, startLogTime, endtime)
                    Log.w("chart", "电压数据:" + chartList.dataList.size)
                }
                3 -> { //1month
                    AppDatabase.getInstance().volHourDao().queryByTime(userId, startLogTime, endtime).forEach { item ->
                        var voltageEntity = VoltageEntity()
                        voltageEntity.userId = item.userId
                        voltageEntity.sn = item.sn
                        voltageEntity.vol = item.vol
                        voltageEntity.info = item.info
                        voltageEntity.type = item.type
                        voltageEntity.createTime = item.createTime
                        chartList.dataList.add(voltageEntity)
                    }
                    chartList.maxVol = AppDatabase.getInstance().volHourDao().queryByTimeMax(userId, startLogTime, endtime)
                    chartList.minVol = AppDatabase.getInstance().volHourDao().queryByTimeMin(userId, startLogTime, endtime)
                    Log.w("chart", "电压数据:" + chartList.dataList.size)
                }
                4 -> { //1year
                    AppDatabase.getInstance().volDayDao().queryByTime(userId, startLogTime, endtime).forEach { item ->
                        var voltageEntity = VoltageEntity()
                        voltageEntity.userId = item.userId
                        voltageEntity.sn = item.sn
                        voltageEntity.vol = item.vol
                        voltageEntity.info = item.info
                        voltageEntity.type = item.type
                        voltageEntity.createTime = item.createTime
                        chartList.dataList.add(voltageEntity)
                    }
                    chartList.maxVol = AppDatabase.getInstance().volDayDao().queryByTimeMax(userId, startLogTime, endtime)
                    chartList.minVol = AppDatabase.getInstance().volDayDao().queryByTimeMin(userId, startLogTime, endtime)
                    Log.w("chart", "电压数据:" + chartList.dataList.size)
                }
            }

            // delay suspends the coroutine without blocking the IO thread, holding the post back
            // by half a second.
            delay(500)
            resultVolLiveData.postValue(chartList)

        }



    }
    /**
     * Read and written from coroutines on IO dispatcher threads. Only the sync that set it clears
     * it, and setting it is one atomic step, so two syncs never run at once.
     */
    private val syncRun = AtomicBoolean(false)

    /**
     * @param selectTimeType  5day, 1month, 1year update
     */
    private suspend fun syncVol(selectTimeType: Int) {
        // This unguarded get() lets a call skip quickly while a sync runs. The compareAndSet below
        // is what actually decides which caller runs.
        Log.i("chart", "syncVol: $syncRun")
        if (syncRun.get()) return
        Log.i("chart", "syncVol start")
        // Type 1 reads the raw table directly, so there is nothing to summarise, and this returns
        // before syncRun is taken.
        if(selectTimeType == 1) return
        // Only one caller can switch the flag from false to true. A caller that loses returns
        // without syncing and without touching the flag. After this point, the early returns and
        // the end of the method set it back to false.
        if (!syncRun.compareAndSet(false, true)) return
        val userId = UserInfoManager.getUserId()

        // Types outside 1–4 match no branch and fall through to clear the flag with nothing
        // written.
        when(selectTimeType) {
            2 -> { //5天，分钟级别
                // endTime is TimeTool.timeToMinute of the current time with this type. It serves
                // as the lower bound of the check just below and as the upper bound of the raw
                // rows summarised afterwards.
                val endTime = TimeTool.timeToMinute(System.currentTimeMillis(), 2)
                // Any minute-table row between endTime and now counts as already synced, so the
                // method clears syncRun and returns without writing.
                val volList = AppDatabase.getInstance().volMinuteDao().queryByTime(userId, endTime, System.currentTimeMillis())
                //最新时间段已有记录就return，没有就要处理
                if(volList.isNotEmpty()) {
                    Log.w("chart", "最新时间段已经有记录，不需要同步更新")
                    syncRun.set(false)
                    return
                }

                //先获取最近更新数据时间
                val maxTime = AppDatabase.getInstance().volMinuteDao().queryMaxTime(userId)
                // maxTime is the latest createTime already in the minute table, and raw rows from
                // maxTime to endTime are the ones summarised next. The raw query relies on the
                // same ArrayList cast used in the query methods.
                Log.w("chart", "minute latest time: ${maxTime}, ${TimeTool.showDateType(maxTime)}")
                //获取最近间隔的数据进行处理
                val volDataList = AppDatabase.getInstance().volDao().queryByTime(userId, maxTime, endTime) as ArrayList<VoltageEntity>

                if (volDataList.isNotEmpty()) {
                    Log.w("chart", "要处理" + volDataList.size + "个数据" + ", start:" + TimeTool.showDateType(volDataList.first().createTime) + ", end:" + TimeTool.showDateType(volDataList.last().createTime))
                }else {
                    Log.w("chart", "无数据处理")
                }

                //处理插入到分钟级别里面
                val newData = getNewVolData(volDataList, 2)
                // Each insert has its own try, so a failing row is logged with XLog and the rest
                // are still inserted. createTime goes through timeToMinute with type 2, the same
                // rounding used for endTime.
                newData?.forEachIndexed { index, item ->
                    try {
                        var voltageMinuteEntity = VoltageMinuteEntity()
                        voltageMinuteEntity.userId = item.userId
                        voltageMinuteEntity.sn = item.sn
                        voltageMinuteEntity.vol = item.vol
                        voltageMinuteEntity.info = item.info
                        voltageMinuteEntity.type = item.type
                        voltageMinuteEntity.createTime = TimeTool.timeToMinute(item.createTime, 2)
                        voltageMinuteEntity.updateTime = System.currentTimeMillis()
                        AppDatabase.getInstance().volMinuteDao().insert(voltageMinuteEntity)
                    }catch (e: Exception) {
                        XLog.e("insert error:" + e.message)
                    }
                }

                // The zero-voltage marker is stamped with timeToMinute(now, 2), the value the
                // check at the top passes as its lower bound. If queryByTime's range includes that
                // bound, a later call in the same period finds this row and returns early.
                try { //终止
                    val terminal = VoltageMinuteEntity()
                    terminal.userId = userId
                    terminal.vol = 0f
                    terminal.createTime = TimeTool.timeToMinute(System.currentTimeMillis(), 2)
                    terminal.updateTime = System.currentTimeMillis()
                    AppDatabase.getInstance().volMinuteDao().insert(terminal)
                }catch (e: Exception) {
                    XLog.e("insert error:" + e.message)
                }

                // Runs after every insert of this sync, including the marker.
                AppDatabase.getInstance().volMinuteDao().deleteRepeatVol(userId)
            }
            3 -> {//1month，小时级别
                // Same flow as type 2, applied to the hour table, with TimeTool type 3 for both
                // rounding and grouping.
                val endTime = TimeTool.timeToMinute(System.currentTimeMillis(), 3)
                val volList = AppDatabase.getInstance().volHourDao().queryByTime(userId, endTime, System.currentTimeMillis())
                //最新时间段已有记录就return，没有就要处理
                if(volList.isNotEmpty()) {
                    Log.w("chart", "最新时间段已经有记录，不需要同步更新")
                    syncRun.set(false)
                    return
                }

                //先获取最近更新数据时间
                val maxTime = AppDatabase.getInstance().volHourDao().queryMaxTime(userId)
                Log.w("chart", "hour latest  time: ${maxTime}, ${TimeTool.showDateType(maxTime)}")
                //获取最近间隔的数据进行处理
                val volDataList = AppDatabase.getInstance().volDao().queryByTime(userId, maxTime, endTime) as ArrayList<VoltageEntity>

                if (volDataList.isNotEmpty()) {
                    Log.w("chart", "要处理" + volDataList.size + "个数据" + ", start:" + TimeTool.showDateType(volDataList.first().createTime) + ", end:" + TimeTool.showDateType(volDataList.last().createTime))
                }else {
                    Log.w("chart", "无数据处理")
                }

                //处理data，插入到小时级别里面
                val newData = getNewVolData(volDataList, 3)
                // Unlike type 2, these inserts are not wrapped in try, so a failing insert throws
                // out of syncVol and the remaining rows and the marker are skipped.
                newData?.forEachIndexed { index, item ->
                    var voltageHourEntity = VoltageHourEntity()
                    voltageHourEntity.userId = item.userId
                    voltageHourEntity.sn = item.sn
                    voltageHourEntity.vol = item.vol
                    voltageHourEntity.info = item.info
                    voltageHourEntity.type = item.type
                    voltageHourEntity.createTime = TimeTool.timeToMinute(item.createTime, 3)
                    voltageHourEntity.updateTime = System.currentTimeMillis()
                    AppDatabase.getInstance().volHourDao().insert(voltageHourEntity)
                }

                //终止的hour
                val hourEntity = VoltageHourEntity()
                hourEntity.userId = userId
                hourEntity.vol = 0f
                hourEntity.createTime = TimeTool.timeToMinute(System.currentTimeMillis(), 3)
                hourEntity.updateTime = System.currentTimeMillis()

                // Same marker as type 2: vol 0, stamped with the rounded current time that the
                // check at the top of this branch uses as its lower bound.
                AppDatabase.getInstance().volHourDao().insert(hourEntity)


                AppDatabase.getInstance().volHourDao().deleteRepeatVol(userId)
            }
            4 -> {//1year，天级别
                // Same flow applied to the day table with TimeTool type 4. Its inserts are also
                // unwrapped, so a failure throws out of syncVol as in type 3.
                val endTime = TimeTool.timeToMinute(System.currentTimeMillis(), 4)
                val volList = AppDatabase.getInstance().volDayDao().queryByTime(userId, endTime, System.currentTimeMillis())
                //今天已有记录就return，没有就要处理
                if(volList.isNotEmpty()) {
                    Log.w("chart", "今天已经有记录，不需要同步更新")
                    syncRun.set(false)
                    return
                }

                //先获取最近更新数据时间
                val maxTime = AppDatabase.getInstance().volDayDao().queryMaxTime(userId)
                Log.w("chart", "day latest time: ${maxTime}, ${TimeTool.showDateType(maxTime)}")
                //获取最近间隔的数据进行处理
                val volDataList = AppDatabase.getInstance().volDao().queryByTime(userId, maxTime, endTime) as ArrayList<VoltageEntity>

                if (volDataList.isNotEmpty()) {
                    Log.w("chart", "要处理" + volDataList.size + "个数据" + ", start:" + TimeTool.showDateType(volDataList.first().createTime) + ", end:" + TimeTool.showDateType(volDataList.last().createTime))
                }else {
                    Log.w("chart", "无数据处理")
                }

                //处理data，插入到day级别里面
                val newData = getNewVolData(volDataList, 4)
                newData?.forEachIndexed { index, item ->
                    var voltageDayEntity = VoltageDayEntity()
                    voltageDayEntity.userId = item.userId
                    voltageDayEntity.sn = item.sn
                    voltageDayEntity.vol = item.vol
                    voltageDayEntity.info = item.info
                    voltageDayEntity.type = item.type
                    voltageDayEntity.createTime = TimeTool.timeToMinute(item.createTime, 4)
                    voltageDayEntity.updateTime = System.currentTimeMillis()
                    AppDatabase.getInstance().volDayDao().insert(voltageDayEntity)
                }

                //终止的day
                val dayEntity = VoltageDayEntity()
                dayEntity.userId = userId
                dayEntity.vol = 0f
                dayEntity.createTime = TimeTool.timeToMinute(System.currentTimeMillis(), 4)
                dayEntity.updateTime = System.currentTimeMillis()

                AppDatabase.getInstance().volDayDao().insert(dayEntity)

                AppDatabase.getInstance().volDayDao().deleteRepeatVol(userId)
            }
        }

        // Reached only when no branch returned early. Those early paths clear the flag
        // themselves.
        syncRun.set(false)
        Log.w("chart", "syncVol end")
    }


}
