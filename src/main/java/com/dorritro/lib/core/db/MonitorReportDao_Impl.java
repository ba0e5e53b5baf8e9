/*
 * Stores, marks and reads rows of the monitor_report table through Room for the MonitorReportDao
 * interface. The constructor builds one insertion adapter, one deletion adapter and five reusable
 * SQL statements, all tied to the same RoomDatabase. Each write method runs one of these inside
 * its own transaction, and each read method binds a one-off query and copies every cursor row into
 * a new MonitorReportEntity. Setting has_upload to 2 marks rows without deleting them:
 * getByUserIdShow and getByUserTime skip such rows, while getByUserId and queryByHasUpload still
 * return them. deleteByUserId, deleteById and deleteReport remove rows outright.
 */
package com.dorritro.lib.core.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorritro.lib.core.db.entity.MonitorReportEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MonitorReportDao_Impl implements MonitorReportDao {
  // Database that owns every adapter and statement below; each transaction in this class is begun
  // and ended on it.
  private final RoomDatabase __db;

  // Writes a whole entity in a single INSERT OR REPLACE, so a conflicting existing row is
  // overwritten rather than causing an error.
  private final EntityInsertionAdapter<MonitorReportEntity> __insertionAdapterOfMonitorReportEntity;

  // Deletes by id only, so the other fields of the entity passed to deleteReport do not affect
  // which row is removed.
  private final EntityDeletionOrUpdateAdapter<MonitorReportEntity> __deletionAdapterOfMonitorReportEntity;

  // Sets test_report_id and has_upload on every row whose create_time matches.
  private final SharedSQLiteStatement __preparedStmtOfUpdateReport;

  // Sets has_upload to 2 on rows with a given test_report_id, which hides them from the has_upload
  // < 2 listings without deleting them.
  private final SharedSQLiteStatement __preparedStmtOfUpdateReportForDelete;

  // Same marking as the statement above, but it selects the row by id.
  private final SharedSQLiteStatement __preparedStmtOfUpdateReportForIdDelete;

  // Removes every row of one user_id for good, with no marking step.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserId;

  // Removes a single row by id; deleteReport reaches the same rows through the deletion adapter.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public MonitorReportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Each adapter and statement is built once per DAO instance, and Room compiles the SQL only
    // when the statement is first acquired.
    this.__insertionAdapterOfMonitorReportEntity = new EntityInsertionAdapter<MonitorReportEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so an entity whose id is still 0 is inserted
        // without an explicit id, while a non-zero id is written as given and can replace the row
        // it conflicts with.
        return "INSERT OR REPLACE INTO `monitor_report` (`id`,`user_id`,`device_sn`,`type`,`cranking_vol`,`cranking_time`,`cranking_min_vol`,`cranking_test_status`,`cranking_voltage_arr`,`cranking_min_index`,`cranking_start_index`,`device_type`,`test_report_id`,`has_upload`,`create_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MonitorReportEntity value) {
        // Positions 1 to 15 must follow the column order in the INSERT above; reordering either
        // side shifts every value into the wrong column.
        stmt.bindLong(1, value.getId());
        // Nullable String getters are checked first because bindString does not accept null, so a
        // null field is stored as SQL NULL instead.
        if (value.getUser_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUser_id());
        }
        if (value.getDevice_sn() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDevice_sn());
        }
        stmt.bindLong(4, value.getType());
        // The float fields are widened to double for binding and narrowed back with getFloat when
        // read.
        stmt.bindDouble(5, value.getCranking_vol());
        stmt.bindLong(6, value.getCranking_time());
        stmt.bindDouble(7, value.getCranking_min_vol());
        stmt.bindLong(8, value.getCranking_test_status());
        if (value.getCranking_voltage_arr() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCranking_voltage_arr());
        }
        stmt.bindLong(10, value.getCranking_min_index());
        stmt.bindLong(11, value.getCranking_start_index());
        stmt.bindLong(12, value.getDevice_type());
        if (value.getTest_report_id() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTest_report_id());
        }
        stmt.bindLong(14, value.getHas_upload());
        // create_time fills the last of the 15 placeholders; the readers below rely on it when
        // they order by create_time or match it in updateReport.
        stmt.bindLong(15, value.getCreate_time());
      }
    };
    this.__deletionAdapterOfMonitorReportEntity = new EntityDeletionOrUpdateAdapter<MonitorReportEntity>(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is filled from the entity's id in bind below.
        return "DELETE FROM `monitor_report` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MonitorReportEntity value) {
        // A row that no longer exists deletes nothing and raises no error.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfUpdateReport = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Every row sharing the given create_time is updated, so a create_time that appears twice
        // changes both rows.
        final String _query = "UPDATE monitor_report SET test_report_id = ?, has_upload = ? WHERE create_time = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReportForDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null reportId turns this into test_report_id = NULL, which matches no row, so nothing
        // changes.
        final String _query = "UPDATE monitor_report SET has_upload = 2 WHERE test_report_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReportForIdDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Selecting by the primary id touches at most the one row with that id.
        final String _query = "UPDATE monitor_report SET has_upload = 2 WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUserId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null userId compares as user_id = NULL, which is never true, so no rows are removed.
        final String _query = "DELETE FROM monitor_report WHERE user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes at most one row; an id that is not present leaves the table unchanged.
        final String _query = "DELETE FROM monitor_report WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final MonitorReportEntity user) {
    // Room checks that no coroutine-based Room transaction is active before this blocking call
    // starts its own transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the written row; with OR REPLACE a conflict does not fail the
      // insert, and the replacement row's id is returned instead.
      long _result = __insertionAdapterOfMonitorReportEntity.insertAndReturnId(user);
      // Marking success before endTransaction makes the insert commit; an exception skips this
      // line, so endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteReport(final MonitorReportEntity user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the id-based DELETE for this one entity; the number of removed rows is not reported
      // to the caller.
      __deletionAdapterOfMonitorReportEntity.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateReport(final String reportId, final int hasReport, final long createTime) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement; if another caller already holds it, Room hands out a
    // fresh one instead of sharing it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReport.acquire();
    // Placeholders are bound in SQL order: reportId at 1, hasReport at 2, createTime at 3. For
    // example, ("r1", 1, 42) sets test_report_id to r1 and has_upload to 1 on every row with
    // create_time 42.
    int _argIndex = 1;
    // Unlike the other update methods, a null reportId here is a valid value, and it clears
    // test_report_id to NULL on the matching rows.
    if (reportId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, reportId);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, hasReport);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, createTime);
    // The parameters are bound before the transaction starts, so only the execution itself is
    // inside it.
    __db.beginTransaction();
    try {
      // The affected-row count from executeUpdateDelete is discarded, so callers cannot tell
      // whether any row matched createTime.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement goes back to the shared slot only after the transaction ends, and this also
      // happens when the update throws.
      __preparedStmtOfUpdateReport.release(_stmt);
    }
  }

  @Override
  public void updateReportForDelete(final String reportId) {
    __db.assertNotSuspendingTransaction();
    // Uses the same acquire, bind, execute and release order as updateReport, with the single
    // test_report_id placeholder.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReportForDelete.acquire();
    int _argIndex = 1;
    if (reportId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, reportId);
    }
    __db.beginTransaction();
    try {
      // Marked rows keep all their other columns and can still be read by getByUserId, getById and
      // queryByHasUpload with hasUpload 2.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateReportForDelete.release(_stmt);
    }
  }

  @Override
  public void updateReportForIdDelete(final long id) {
    __db.assertNotSuspendingTransaction();
    // The id is a long bound straight with bindLong, so there is no null case here.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReportForIdDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // At most one row changes to has_upload 2; an unknown id leaves the table as it was.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateReportForIdDelete.release(_stmt);
    }
  }

  @Override
  public void deleteByUserId(final String userId) {
    __db.assertNotSuspendingTransaction();
    // Deletes rows outright, so unlike the marking methods the rows cannot be read back
    // afterwards.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserId.acquire();
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      // All matching rows are removed in one statement within the transaction, so either all of
      // them go or, on failure, none do.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUserId.release(_stmt);
    }
  }

  @Override
  public void deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // Same flow as deleteByUserId, but with a numeric id bound at the single placeholder.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The count of removed rows is dropped, so callers cannot see whether the id existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public MonitorReportEntity getById(final String id) {
    // The id parameter is a String and is bound as text against the id column.
    final String _sql = "SELECT * FROM monitor_report WHERE id = ?";
    // Takes a pooled query object with room for one bound argument; it must be released after use,
    // which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // The check runs after binding but before the cursor opens, so a rejected call has not touched
    // the database yet.
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly without being copied first, and no cancellation signal is
    // passed, so the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name; if any of the 15 columns is missing from the
      // result, the lookup throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceSn = CursorUtil.getColumnIndexOrThrow(_cursor, "device_sn");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCrankingVol = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_vol");
      final int _cursorIndexOfCrankingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_time");
      final int _cursorIndexOfCrankingMinVol = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_min_vol");
      final int _cursorIndexOfCrankingTestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_test_status");
      final int _cursorIndexOfCrankingVoltageArr = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_voltage_arr");
      final int _cursorIndexOfCrankingMinIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_min_index");
      final int _cursorIndexOfCrankingStartIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_start_index");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfTestReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "test_report_id");
      final int _cursorIndexOfHasUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "has_upload");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final MonitorReportEntity _result;
      // Only the first matching row is mapped; when there is none, the method returns null instead
      // of throwing.
      if(_cursor.moveToFirst()) {
        _result = new MonitorReportEntity();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        // Only the nullable text columns are tested with isNull; the numeric columns are read
        // straight away, and on a SQLite cursor a NULL in them reads as 0.
        _result.setUser_id(_cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getString(_cursorIndexOfUserId));
        _result.setDevice_sn(_cursor.isNull(_cursorIndexOfDeviceSn) ? null : _cursor.getString(_cursorIndexOfDeviceSn));
        _result.setType(_cursor.getInt(_cursorIndexOfType));
        _result.setCranking_vol(_cursor.getFloat(_cursorIndexOfCrankingVol));
        _result.setCranking_time(_cursor.getInt(_cursorIndexOfCrankingTime));
        _result.setCranking_min_vol(_cursor.getFloat(_cursorIndexOfCrankingMinVol));
        _result.setCranking_test_status(_cursor.getInt(_cursorIndexOfCrankingTestStatus));
        _result.setCranking_voltage_arr(_cursor.isNull(_cursorIndexOfCrankingVoltageArr) ? null : _cursor.getString(_cursorIndexOfCrankingVoltageArr));
        _result.setCranking_min_index(_cursor.getInt(_cursorIndexOfCrankingMinIndex));
        _result.setCranking_start_index(_cursor.getInt(_cursorIndexOfCrankingStartIndex));
        _result.setDevice_type(_cursor.getInt(_cursorIndexOfDeviceType));
        _result.setTest_report_id(_cursor.isNull(_cursorIndexOfTestReportId) ? null : _cursor.getString(_cursorIndexOfTestReportId));
        _result.setHas_upload(_cursor.getInt(_cursorIndexOfHasUpload));
        _result.setCreate_time(_cursor.getLong(_cursorIndexOfCreateTime));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both steps run even if
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MonitorReportEntity> getByUserId(final String id) {
    // Returns every row of the user, including those marked with has_upload 2, highest id first.
    final String _sql = "SELECT * FROM monitor_report WHERE user_id = ? ORDER BY id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceSn = CursorUtil.getColumnIndexOrThrow(_cursor, "device_sn");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCrankingVol = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_vol");
      final int _cursorIndexOfCrankingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_time");
      final int _cursorIndexOfCrankingMinVol = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_min_vol");
      final int _cursorIndexOfCrankingTestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_test_status");
      final int _cursorIndexOfCrankingVoltageArr = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_voltage_arr");
      final int _cursorIndexOfCrankingMinIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_min_index");
      final int _cursorIndexOfCrankingStartIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_start_index");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfTestReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "test_report_id");
      final int _cursorIndexOfHasUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "has_upload");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      // The list is sized from the row count up front, so adding rows never makes it grow.
      final List<MonitorReportEntity> _result = new ArrayList<MonitorReportEntity>(_cursor.getCount());
      // A new cursor starts before the first row, so moveToNext visits each row exactly once, and
      // no rows means the loop never runs.
      while(_cursor.moveToNext()) {
        final MonitorReportEntity _item;
        _item = new MonitorReportEntity();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setUser_id(_cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getString(_cursorIndexOfUserId));
        _item.setDevice_sn(_cursor.isNull(_cursorIndexOfDeviceSn) ? null : _cursor.getString(_cursorIndexOfDeviceSn));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setCranking_vol(_cursor.getFloat(_cursorIndexOfCrankingVol));
        _item.setCranking_time(_cursor.getInt(_cursorIndexOfCrankingTime));
        _item.setCranking_min_vol(_cursor.getFloat(_cursorIndexOfCrankingMinVol));
        _item.setCranking_test_status(_cursor.getInt(_cursorIndexOfCrankingTestStatus));
        _item.setCranking_voltage_arr(_cursor.isNull(_cursorIndexOfCrankingVoltageArr) ? null : _cursor.getString(_cursorIndexOfCrankingVoltageArr));
        _item.setCranking_min_index(_cursor.getInt(_cursorIndexOfCrankingMinIndex));
        _item.setCranking_start_index(_cursor.getInt(_cursorIndexOfCrankingStartIndex));
        _item.setDevice_type(_cursor.getInt(_cursorIndexOfDeviceType));
        _item.setTest_report_id(_cursor.isNull(_cursorIndexOfTestReportId) ? null : _cursor.getString(_cursorIndexOfTestReportId));
        _item.setHas_upload(_cursor.getInt(_cursorIndexOfHasUpload));
        _item.setCreate_time(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.add(_item);
      }
      // Never null; a user with no rows, or a null id, yields an empty list.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MonitorReportEntity> getByUserIdShow(final String id) {
    // has_upload < 2 drops rows marked by updateReportForDelete or updateReportForIdDelete. For
    // example, rows with has_upload 0, 1 and 2 return only the first two.
    final String _sql = "SELECT * FROM monitor_report WHERE user_id = ? AND has_upload < 2 ORDER BY id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceSn = CursorUtil.getColumnIndexOrThrow(_cursor, "device_sn");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCrankingVol = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_vol");
      final int _cursorIndexOfCrankingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_time");
      final int _cursorIndexOfCrankingMinVol = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_min_vol");
      final int _cursorIndexOfCrankingTestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_test_status");
      final int _cursorIndexOfCrankingVoltageArr = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_voltage_arr");
      final int _cursorIndexOfCrankingMinIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_min_index");
      final int _cursorIndexOfCrankingStartIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_start_index");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfTestReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "test_report_id");
      final int _cursorIndexOfHasUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "has_upload");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      // Mapping matches getByUserId column for column, so a new column must be added to every
      // reader in this class.
      final List<MonitorReportEntity> _result = new ArrayList<MonitorReportEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MonitorReportEntity _item;
        _item = new MonitorReportEntity();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setUser_id(_cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getString(_cursorIndexOfUserId));
        _item.setDevice_sn(_cursor.isNull(_cursorIndexOfDeviceSn) ? null : _cursor.getString(_cursorIndexOfDeviceSn));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setCranking_vol(_cursor.getFloat(_cursorIndexOfCrankingVol));
        _item.setCranking_time(_cursor.getInt(_cursorIndexOfCrankingTime));
        _item.setCranking_min_vol(_cursor.getFloat(_cursorIndexOfCrankingMinVol));
        _item.setCranking_test_status(_cursor.getInt(_cursorIndexOfCrankingTestStatus));
        _item.setCranking_voltage_arr(_cursor.isNull(_cursorIndexOfCrankingVoltageArr) ? null : _cursor.getString(_cursorIndexOfCrankingVoltageArr));
        _item.setCranking_min_index(_cursor.getInt(_cursorIndexOfCrankingMinIndex));
        _item.setCranking_start_index(_cursor.getInt(_cursorIndexOfCrankingStartIndex));
        _item.setDevice_type(_cursor.getInt(_cursorIndexOfDeviceType));
        _item.setTest_report_id(_cursor.isNull(_cursorIndexOfTestReportId) ? null : _cursor.getString(_cursorIndexOfTestReportId));
        _item.setHas_upload(_cursor.getInt(_cursorIndexOfHasUpload));
        _item.setCreate_time(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.add(_item);
      }
      // Empty when every row of the user has been marked with has_upload 2 or higher.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MonitorReportEntity> getByUserTime(final String id) {
    // Applies the same filter as getByUserIdShow but orders by create_time instead of id, newest
    // create_time first.
    final String _sql = "SELECT * FROM monitor_report WHERE user_id = ? AND has_upload < 2 ORDER BY create_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceSn = CursorUtil.getColumnIndexOrThrow(_cursor, "device_sn");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCrankingVol = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_vol");
      final int _cursorIndexOfCrankingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_time");
      final int _cursorIndexOfCrankingMinVol = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_min_vol");
      final int _cursorIndexOfCrankingTestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_test_status");
      final int _cursorIndexOfCrankingVoltageArr = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_voltage_arr");
      final int _cursorIndexOfCrankingMinIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_min_index");
      final int _cursorIndexOfCrankingStartIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_start_index");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfTestReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "test_report_id");
      final int _cursorIndexOfHasUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "has_upload");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      // Rows with equal create_time come back in an unspecified order relative to each other.
      final List<MonitorReportEntity> _result = new ArrayList<MonitorReportEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MonitorReportEntity _item;
        _item = new MonitorReportEntity();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setUser_id(_cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getString(_cursorIndexOfUserId));
        _item.setDevice_sn(_cursor.isNull(_cursorIndexOfDeviceSn) ? null : _cursor.getString(_cursorIndexOfDeviceSn));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setCranking_vol(_cursor.getFloat(_cursorIndexOfCrankingVol));
        _item.setCranking_time(_cursor.getInt(_cursorIndexOfCrankingTime));
        _item.setCranking_min_vol(_cursor.getFloat(_cursorIndexOfCrankingMinVol));
        _item.setCranking_test_status(_cursor.getInt(_cursorIndexOfCrankingTestStatus));
        _item.setCranking_voltage_arr(_cursor.isNull(_cursorIndexOfCrankingVoltageArr) ? null : _cursor.getString(_cursorIndexOfCrankingVoltageArr));
        _item.setCranking_min_index(_cursor.getInt(_cursorIndexOfCrankingMinIndex));
        _item.setCranking_start_index(_cursor.getInt(_cursorIndexOfCrankingStartIndex));
        _item.setDevice_type(_cursor.getInt(_cursorIndexOfDeviceType));
        _item.setTest_report_id(_cursor.isNull(_cursorIndexOfTestReportId) ? null : _cursor.getString(_cursorIndexOfTestReportId));
        _item.setHas_upload(_cursor.getInt(_cursorIndexOfHasUpload));
        _item.setCreate_time(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.add(_item);
      }
      // Returns a fresh list on every call; changing it does not affect the table.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MonitorReportEntity> queryByHasUpload(final String userId, final int hasUpload) {
    // Matches has_upload exactly and has no ORDER BY, so the row order is not defined; passing 2
    // returns exactly the rows the marking methods hid.
    final String _sql = "SELECT * FROM monitor_report WHERE user_id = ? AND has_upload = ?";
    // Two argument slots: userId at 1 and hasUpload at 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    // The int hasUpload is widened to long for binding; there is no null case for it.
    _statement.bindLong(_argIndex, hasUpload);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceSn = CursorUtil.getColumnIndexOrThrow(_cursor, "device_sn");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCrankingVol = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_vol");
      final int _cursorIndexOfCrankingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_time");
      final int _cursorIndexOfCrankingMinVol = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_min_vol");
      final int _cursorIndexOfCrankingTestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_test_status");
      final int _cursorIndexOfCrankingVoltageArr = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_voltage_arr");
      final int _cursorIndexOfCrankingMinIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_min_index");
      final int _cursorIndexOfCrankingStartIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_start_index");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfTestReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "test_report_id");
      final int _cursorIndexOfHasUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "has_upload");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final List<MonitorReportEntity> _result = new ArrayList<MonitorReportEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MonitorReportEntity _item;
        _item = new MonitorReportEntity();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setUser_id(_cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getString(_cursorIndexOfUserId));
        _item.setDevice_sn(_cursor.isNull(_cursorIndexOfDeviceSn) ? null : _cursor.getString(_cursorIndexOfDeviceSn));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setCranking_vol(_cursor.getFloat(_cursorIndexOfCrankingVol));
        _item.setCranking_time(_cursor.getInt(_cursorIndexOfCrankingTime));
        _item.setCranking_min_vol(_cursor.getFloat(_cursorIndexOfCrankingMinVol));
        _item.setCranking_test_status(_cursor.getInt(_cursorIndexOfCrankingTestStatus));
        _item.setCranking_voltage_arr(_cursor.isNull(_cursorIndexOfCrankingVoltageArr) ? null : _cursor.getString(_cursorIndexOfCrankingVoltageArr));
        _item.setCranking_min_index(_cursor.getInt(_cursorIndexOfCrankingMinIndex));
        _item.setCranking_start_index(_cursor.getInt(_cursorIndexOfCrankingStartIndex));
        _item.setDevice_type(_cursor.getInt(_cursorIndexOfDeviceType));
        _item.setTest_report_id(_cursor.isNull(_cursorIndexOfTestReportId) ? null : _cursor.getString(_cursorIndexOfTestReportId));
        _item.setHas_upload(_cursor.getInt(_cursorIndexOfHasUpload));
        _item.setCreate_time(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.add(_item);
      }
      // Empty when no row of the user has that exact has_upload value.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Room calls this to learn which type converters the DAO needs; the list is empty because every
  // column maps to a primitive or String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
