package com.dorritro.lib.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.dorritro.lib.core.db.entity.VoltageEntity

/**
 * Raw voltage reads of table `voltage`, written by BluetoothLeService and read by
 * ChartViewModel.
 */
@Dao
interface VolDao {
    @Insert
    fun insert(entity: VoltageEntity)

    /** The user's rows with createTime from [start] to [end] inclusive, oldest first. */
    @Query("SELECT * FROM voltage WHERE userId = :userId AND createTime BETWEEN :start AND :end ORDER BY createTime")
    fun queryByTime(userId: String, start: Long, end: Long): List<VoltageEntity>

    /** Highest vol in the range; 0 when there is none. */
    @Query("SELECT MAX(vol) FROM voltage WHERE userId = :userId AND createTime BETWEEN :start AND :end")
    fun queryByTimeMax(userId: String, start: Long, end: Long): Float

    /** Lowest vol above 0 in the range; 0 when there is none. */
    @Query("SELECT MIN(vol) FROM voltage WHERE userId = :userId AND createTime BETWEEN :start AND :end AND vol > 0")
    fun queryByTimeMin(userId: String, start: Long, end: Long): Float

    @Query("DELETE FROM voltage WHERE userId = :userId")
    fun deleteByUserId(userId: String)
}
