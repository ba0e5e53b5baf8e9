package com.dorritro.lib.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.dorritro.lib.core.db.entity.BTCoreEntity

/**
 * Firmware images of table `bt_core`, unzipped from downloaded packages.
 */
@Dao
interface BTCoreDao {
    @Insert
    fun insert(entity: BTCoreEntity)

    /** Images unzipped from the package of [fileId], oldest first, so the last is the newest. */
    @Query("SELECT * FROM bt_core WHERE fileId = :fileId ORDER BY id")
    fun queryByFileId(fileId: String): List<BTCoreEntity>
}
