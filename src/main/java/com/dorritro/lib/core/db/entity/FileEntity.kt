package com.dorritro.lib.core.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A downloaded firmware package, table `file`, found again by its download url.
 */
@Entity(tableName = "file")
class FileEntity {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var name: String = ""
    /** MD5 of the file as hex bytes separated by ":". */
    var md5: String = ""
    var path: String = ""
    var url: String = ""
    var createTime: Long = 0
}
