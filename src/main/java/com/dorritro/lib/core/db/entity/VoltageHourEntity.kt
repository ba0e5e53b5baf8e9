package com.dorritro.lib.core.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Mean voltage of one hour, table `voltage_hour`, rolled up from `voltage` by ChartViewModel.
 * A row with vol 0 marks the bucket of the last roll-up pass.
 */
@Entity(tableName = "voltage_hour")
class VoltageHourEntity {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var userId: String = ""
    var sn: String = ""
    var vol: Float = 0f
    var info: String = ""
    var type: Int = 0
    /** Milliseconds, the start of the hour. */
    var createTime: Long = 0
    var updateTime: Long = 0
}
