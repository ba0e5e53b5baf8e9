package com.dorritro.lib.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.dorritro.lib.core.db.entity.FileEntity

/**
 * Downloaded firmware packages of table `file`.
 */
@Dao
interface FileDao {
    @Insert
    fun insert(entity: FileEntity)

    /** Rows downloaded from [url], oldest first, so the last is the newest. */
    @Query("SELECT * FROM file WHERE url = :url ORDER BY id")
    fun queryByUrl(url: String): List<FileEntity>
}
