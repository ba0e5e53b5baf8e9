package com.dorritro.lib.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.dorritro.lib.core.db.entity.VoltageDayEntity

/**
 * Day means of table `voltage_day`, rolled up and read by ChartViewModel.
 */
@Dao
interface VolDayDao {
    @Insert
    fun insert(entity: VoltageDayEntity)

    /** The user's rows with createTime from [start] to [end] inclusive, oldest first. */
    @Query("SELECT * FROM voltage_day WHERE userId = :userId AND createTime BETWEEN :start AND :end ORDER BY createTime")
    fun queryByTime(userId: String, start: Long, end: Long): List<VoltageDayEntity>

    /** Highest vol in the range; 0 when there is none. */
    @Query("SELECT MAX(vol) FROM voltage_day WHERE userId = :userId AND createTime BETWEEN :start AND :end")
    fun queryByTimeMax(userId: String, start: Long, end: Long): Float

    /** Lowest vol above 0 in the range; 0 when there is none. */
    @Query("SELECT MIN(vol) FROM voltage_day WHERE userId = :userId AND createTime BETWEEN :start AND :end AND vol > 0")
    fun queryByTimeMin(userId: String, start: Long, end: Long): Float

    /** Latest createTime of the user's rows; 0 when there is none. */
    @Query("SELECT MAX(createTime) FROM voltage_day WHERE userId = :userId")
    fun queryMaxTime(userId: String): Long

    /** Keeps only the newest row (highest id) of each of the user's createTime buckets. */
    @Query("DELETE FROM voltage_day WHERE userId = :userId AND id NOT IN (SELECT MAX(id) FROM voltage_day WHERE userId = :userId GROUP BY createTime)")
    fun deleteRepeatVol(userId: String)

    @Query("DELETE FROM voltage_day WHERE userId = :userId")
    fun deleteByUserId(userId: String)
}
