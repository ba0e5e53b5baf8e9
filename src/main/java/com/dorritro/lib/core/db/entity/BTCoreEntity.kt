package com.dorritro.lib.core.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A firmware image (.BIN) unzipped from a package, table `bt_core`. fileId is the package's
 * download url.
 */
@Entity(tableName = "bt_core")
class BTCoreEntity {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var name: String = ""
    var fileId: String = ""
    var path: String = ""
    var version: String = ""
    var md5: String = ""
    var createTime: Long = 0
}
