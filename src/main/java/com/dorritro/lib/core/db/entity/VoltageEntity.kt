package com.dorritro.lib.core.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One battery voltage read from the tester, table `voltage`; the chart roll-ups start from it.
 */
@Entity(tableName = "voltage")
class VoltageEntity {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var userId: String = ""
    var sn: String = ""
    var vol: Float = 0f
    var info: String = ""
    var type: Int = 0
    /** Milliseconds. */
    var createTime: Long = 0
    var updateTime: Long = 0
}
