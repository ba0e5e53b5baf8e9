package com.dorritro.lib.core.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorritro.lib.core.db.entity.ReportEntity

/**
 * Test reports of table `report`, implemented by ReportDao_Impl. has_upload 2 marks a row as
 * deleted without removing it.
 */
@Dao
interface ReportDao {
    /** Returns the row id; an id of 0 gets a new one. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: ReportEntity): Long

    @Delete
    fun deleteReport(user: ReportEntity)

    /** Sets the server id and upload state of the rows created at [time]. */
    @Query("UPDATE report SET test_report_id = :reportId, has_upload = :has_upload WHERE create_time = :time ")
    fun updateReport(reportId: String?, has_upload: Int, time: Long)

    @Query("UPDATE report SET has_upload = 2 WHERE test_report_id = :reportId")
    fun updateReportForDelete(reportId: String?)

    @Query("UPDATE report SET has_upload = 2 WHERE id = :id")
    fun updateReportForIdDelete(id: Long)

    @Query("DELETE FROM report WHERE id = :id")
    fun deleteById(id: Long)

    @Query("SELECT * FROM report WHERE id = :id")
    fun getById(id: String?): ReportEntity?

    @Query("SELECT * FROM report WHERE user_id = :id ORDER BY id desc")
    fun getByUserId(id: String?): List<ReportEntity>

    /** The user's reports not marked deleted, newest first. */
    @Query("SELECT * FROM report WHERE user_id = :id AND has_upload < 2 ORDER BY id desc")
    fun getByUserIdShow(id: String?): List<ReportEntity>

    @Query("SELECT * FROM report WHERE user_id = :userIdentity AND has_upload = :has_upload")
    fun queryByHasUpload(userIdentity: String?, has_upload: Int): List<ReportEntity>
}
