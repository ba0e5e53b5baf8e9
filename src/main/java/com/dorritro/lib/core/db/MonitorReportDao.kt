/*
 * Declares Room queries over the monitor_report table, and Room implements each one by binding the
 * named parameters into its SQL. Rows are keyed by id, grouped per user by user_id and tied to a
 * server record through test_report_id. The has_upload column serves both as the upload state and
 * as a soft-delete mark, so the show and time queries filter with has_upload < 2, while
 * getByUserId returns every row.
 */
package com.dorritro.lib.core.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorritro.lib.core.db.entity.MonitorReportEntity

/**
 * Monitor crankings of table `monitor_report`, implemented by MonitorReportDao_Impl. has_upload 2
 * marks a row as deleted without removing it.
 */
@Dao
interface MonitorReportDao {
    /** Returns the row id; an id of 0 gets a new one. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: MonitorReportEntity): Long

    @Delete
    fun deleteReport(user: MonitorReportEntity)

    /**
     * Matches on create_time, not id, so every row sharing that timestamp receives the same report
     * id and state.
     */
    @Query("UPDATE monitor_report SET test_report_id = :reportId, has_upload = :hasReport WHERE create_time = :createTime ")
    fun updateReport(reportId: String?, hasReport: Int, createTime: Long)

    @Query("UPDATE monitor_report SET has_upload = 2 WHERE test_report_id = :reportId")
    fun updateReportForDelete(reportId: String?)

    @Query("UPDATE monitor_report SET has_upload = 2 WHERE id = :id")
    fun updateReportForIdDelete(id: Long)

    /**
     * Unlike the has_upload = 2 updates, this query and deleteById remove rows outright.
     */
    @Query("DELETE FROM monitor_report WHERE user_id = :userId")
    fun deleteByUserId(userId: String?)

    @Query("DELETE FROM monitor_report WHERE id = :id")
    fun deleteById(id: Long)

    @Query("SELECT * FROM monitor_report WHERE id = :id")
    fun getById(id: String?): MonitorReportEntity?

    @Query("SELECT * FROM monitor_report WHERE user_id = :id ORDER BY id desc")
    fun getByUserId(id: String?): List<MonitorReportEntity>

    /**
     * Orders by id, so rows come in key order rather than in create_time order as in
     * getByUserTime.
     */
    @Query("SELECT * FROM monitor_report WHERE user_id = :id AND has_upload < 2 ORDER BY id desc")
    fun getByUserIdShow(id: String?): List<MonitorReportEntity>

    /** The user's crankings not marked deleted, newest first. */
    @Query("SELECT * FROM monitor_report WHERE user_id = :id AND has_upload < 2 ORDER BY create_time desc")
    fun getByUserTime(id: String?): List<MonitorReportEntity>

    /**
     * Exact match, so passing 2 returns only the rows marked deleted.
     */
    @Query("SELECT * FROM monitor_report WHERE user_id = :userId AND has_upload = :hasUpload")
    fun queryByHasUpload(userId: String?, hasUpload: Int): List<MonitorReportEntity>
}
