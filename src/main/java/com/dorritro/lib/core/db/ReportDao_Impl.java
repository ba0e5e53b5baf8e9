/*
 * Stores and reads battery test reports in the Room table `report`, mapping each row to a
 * ReportEntity and back. The constructor builds every write helper once against the given
 * RoomDatabase. Each write method acquires a statement, binds its arguments, runs it inside a
 * transaction and then releases the statement. Each read method binds a pooled query, opens a
 * cursor, looks up the 32 column positions by name and copies every row into a new ReportEntity.
 * The has_upload column acts as a status: updateReportForDelete and updateReportForIdDelete set it
 * to 2 instead of removing the row, getByUserIdShow hides rows whose value is 2 or more, and
 * deleteReport and deleteById remove rows for real.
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

import com.dorritro.lib.core.db.entity.ReportEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ReportDao against one RoomDatabase. All fields are final and set once in the
 * constructor, so the only per-call state is the statement or query that each method acquires and
 * releases.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReportDao_Impl implements ReportDao {
  // The database that every statement, query and transaction in this class runs on.
  private final RoomDatabase __db;

  // Writes a whole ReportEntity with INSERT OR REPLACE, so a row that clashes on a key is replaced
  // rather than raising a constraint error.
  private final EntityInsertionAdapter<ReportEntity> __insertionAdapterOfReportEntity;

  // Deletes a report by its primary key id alone; none of the entity's other fields affect which
  // row goes.
  private final EntityDeletionOrUpdateAdapter<ReportEntity> __deletionAdapterOfReportEntity;

  // Reusable statement for updateReport. A SharedSQLiteStatement is acquired before each use and
  // must be released afterwards, or later callers cannot reuse it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateReport;

  // Reusable statement for updateReportForDelete, which marks rows by test_report_id instead of
  // deleting them.
  private final SharedSQLiteStatement __preparedStmtOfUpdateReportForDelete;

  // Reusable statement for updateReportForIdDelete, which marks one row by local id instead of
  // deleting it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateReportForIdDelete;

  // Reusable statement for deleteById, which removes the row itself.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Builds the two entity adapters and the four shared statements. Each one only supplies SQL text
  // and binding code here; nothing touches the database until a DAO method uses it.
  public ReportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReportEntity = new EntityInsertionAdapter<ReportEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so an entity still holding id 0 is
        // inserted without a fixed id and the database assigns one. Any other id is written as
        // given and replaces an existing row with that id. For example, id 0 binds NULL and gets a
        // new id; id 7 overwrites row 7. The 32 columns listed here must stay in the same order as
        // bind indexes 1 to 32 below.
        return "INSERT OR REPLACE INTO `report` (`id`,`user_id`,`device_sn`,`type`,`battery_soh`,`battery_soc`,`battery_cca`,`battery_vol`,`battery_resistance`,`battery_type`,`battery_standard`,`battery_capacity`,`battery_ratings`,`battery_test_status`,`cranking_vol`,`cranking_time`,`cranking_min_vol`,`cranking_test_status`,`charging_loaded_vol`,`charging_noLoad_vol`,`charging_ripple`,`charging_test_status`,`cranking_voltage_arr`,`charging_voltage_arr`,`cranking_min_index`,`cranking_start_index`,`charging_load_index`,`charging_unload_index`,`device_type`,`test_report_id`,`has_upload`,`create_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReportEntity value) {
        // The raw id is bound here; the nullif in the SQL, not this line, handles the 0 case.
        stmt.bindLong(1, value.getId());
        // Nullable String fields are checked first, because bindString does not accept null. A
        // null field is stored as SQL NULL and the read methods turn it back into null.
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
        // Primitive int and long fields cannot be null, so they are bound directly with no check.
        stmt.bindLong(4, value.getType());
        stmt.bindLong(5, value.getBattery_soh());
        stmt.bindLong(6, value.getBattery_soc());
        stmt.bindLong(7, value.getBattery_cca());
        // Float values are bound through bindDouble and read back with getFloat, so they come back
        // at float precision.
        stmt.bindDouble(8, value.getBattery_vol());
        stmt.bindDouble(9, value.getBattery_resistance());
        if (value.getBattery_type() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBattery_type());
        }
        if (value.getBattery_standard() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getBattery_standard());
        }
        if (value.getBattery_capacity() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getBattery_capacity());
        }
        if (value.getBattery_ratings() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getBattery_ratings());
        }
        // The three *_test_status fields are stored as plain integers; their meaning is set by the
        // callers.
        stmt.bindLong(14, value.getBattery_test_status());
        stmt.bindDouble(15, value.getCranking_vol());
        stmt.bindLong(16, value.getCranking_time());
        stmt.bindDouble(17, value.getCranking_min_vol());
        stmt.bindLong(18, value.getCranking_test_status());
        stmt.bindDouble(19, value.getCharging_loaded_vol());
        stmt.bindDouble(20, value.getCharging_noLoad_vol());
        stmt.bindDouble(21, value.getCharging_ripple());
        stmt.bindLong(22, value.getCharging_test_status());
        // The voltage series are stored as single text values, exactly as the entity holds them.
        // This class neither splits nor checks them.
        if (value.getCranking_voltage_arr() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getCranking_voltage_arr());
        }
        if (value.getCharging_voltage_arr() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getCharging_voltage_arr());
        }
        stmt.bindLong(25, value.getCranking_min_index());
        stmt.bindLong(26, value.getCranking_start_index());
        stmt.bindLong(27, value.getCharging_load_index());
        stmt.bindLong(28, value.getCharging_unload_index());
        // device_type is bound as a plain integer like the other primitive fields.
        stmt.bindLong(29, value.getDevice_type());
        if (value.getTest_report_id() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getTest_report_id());
        }
        // has_upload is the status that the update methods and getByUserIdShow work with. 2 is the
        // value the soft-delete updates write.
        stmt.bindLong(31, value.getHas_upload());
        // create_time is stored as a long. updateReport uses it to find rows, so it has to be
        // stored correctly here for those updates to match.
        stmt.bindLong(32, value.getCreate_time());
      }
    };
    // Adapter used by deleteReport; it binds only the entity's id.
    this.__deletionAdapterOfReportEntity = new EntityDeletionOrUpdateAdapter<ReportEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on id only, so an entity with an id that is not in the table deletes nothing and
        // raises no error.
        return "DELETE FROM `report` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReportEntity value) {
        // Only the primary key is bound; the entity's other fields do not have to match the stored
        // row.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfUpdateReport = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Finds rows by create_time rather than id, so every row with that create_time is updated.
        // For example, two reports stored with the same create_time 1000 would both get the same
        // test_report_id and has_upload.
        final String _query = "UPDATE report SET test_report_id = ?, has_upload = ? WHERE create_time = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReportForDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Soft delete: rows stay in the table and are only hidden from getByUserIdShow. Because
        // SQL `=` is never true against NULL, rows whose test_report_id is NULL are not matched.
        final String _query = "UPDATE report SET has_upload = 2 WHERE test_report_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReportForIdDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Soft delete by local id; it sets the same status value 2 as the test_report_id variant.
        final String _query = "UPDATE report SET has_upload = 2 WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Hard delete by local id. Unlike the has_upload updates, the row is gone afterwards.
        final String _query = "DELETE FROM report WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final ReportEntity user) {
    // Room check that stops this blocking call from running inside a suspending transaction. Every
    // method in this class runs it before touching the database.
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction. If insertAndReturnId throws, endTransaction runs
    // without setTransactionSuccessful and the write is rolled back.
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfReportEntity.insertAndReturnId(user);
      // Must run before endTransaction in the finally block, otherwise the transaction ends
      // without being marked successful and the insert is undone.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteReport(final ReportEntity user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's id through the deletion adapter and runs the DELETE.
      __deletionAdapterOfReportEntity.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateReport(final String reportId, final int hasReport, final long createTime) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before binding and released in the finally block, so it
    // goes back for reuse even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReport.acquire();
    int _argIndex = 1;
    // A null reportId is bound as NULL, which clears test_report_id on the matched rows.
    if (reportId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, reportId);
    }
    // Placeholder positions follow the SQL: 1 is test_report_id, 2 is has_upload, 3 is the
    // create_time filter.
    _argIndex = 2;
    _stmt.bindLong(_argIndex, hasReport);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, createTime);
    // The transaction starts only after all arguments are bound, so binding itself never happens
    // inside it.
    __db.beginTransaction();
    try {
      // The number of changed rows is dropped; when no row has that create_time, nothing changes
      // and no error is raised.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction has ended, so no other caller can
      // reuse it while this update is still in progress.
      __preparedStmtOfUpdateReport.release(_stmt);
    }
  }

  @Override
  public void updateReportForDelete(final String reportId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReportForDelete.acquire();
    int _argIndex = 1;
    // A null reportId is bound as NULL, and `test_report_id = NULL` matches no row, so the call
    // changes nothing.
    if (reportId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, reportId);
    }
    // Same order as updateReport: bind, then a transaction around the single update, then release
    // in finally.
    __db.beginTransaction();
    try {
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
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReportForIdDelete.acquire();
    int _argIndex = 1;
    // The id is a primitive long, so there is no null case to bind.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // When no row has this id, zero rows change and the call returns normally.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateReportForIdDelete.release(_stmt);
    }
  }

  @Override
  public void deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Runs inside its own transaction like the other writes; if nothing matched, zero rows are
      // affected and no error is raised.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the statement can be acquired again by the next
      // deleteById call.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public ReportEntity getById(final String id) {
    final String _sql = "SELECT * FROM report WHERE id = ?";
    // Takes a query object with one argument slot from Room's pool. The release in the finally
    // block returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL, which matches no row, so the method then returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // The check runs after binding but before the cursor is opened, so a bad calling context fails
    // before any read.
    __db.assertNotSuspendingTransaction();
    // false means Room does not copy the cursor into memory, and null means no cancellation
    // signal; the cursor is read directly and closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query. getColumnIndexOrThrow throws if a
      // column is missing, so a schema that dropped a column fails here instead of returning wrong
      // data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceSn = CursorUtil.getColumnIndexOrThrow(_cursor, "device_sn");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfBatterySoh = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_soh");
      final int _cursorIndexOfBatterySoc = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_soc");
      final int _cursorIndexOfBatteryCca = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_cca");
      final int _cursorIndexOfBatteryVol = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_vol");
      final int _cursorIndexOfBatteryResistance = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_resistance");
      final int _cursorIndexOfBatteryType = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_type");
      final int _cursorIndexOfBatteryStandard = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_standard");
      final int _cursorIndexOfBatteryCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_capacity");
      final int _cursorIndexOfBatteryRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_ratings");
      final int _cursorIndexOfBatteryTestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_test_status");
      final int _cursorIndexOfCrankingVol = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_vol");
      final int _cursorIndexOfCrankingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_time");
      final int _cursorIndexOfCrankingMinVol = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_min_vol");
      final int _cursorIndexOfCrankingTestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_test_status");
      final int _cursorIndexOfChargingLoadedVol = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_loaded_vol");
      final int _cursorIndexOfChargingNoLoadVol = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_noLoad_vol");
      final int _cursorIndexOfChargingRipple = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_ripple");
      final int _cursorIndexOfChargingTestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_test_status");
      final int _cursorIndexOfCrankingVoltageArr = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_voltage_arr");
      final int _cursorIndexOfChargingVoltageArr = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_voltage_arr");
      final int _cursorIndexOfCrankingMinIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_min_index");
      final int _cursorIndexOfCrankingStartIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_start_index");
      final int _cursorIndexOfChargingLoadIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_load_index");
      final int _cursorIndexOfChargingUnloadIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_unload_index");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfTestReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "test_report_id");
      final int _cursorIndexOfHasUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "has_upload");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      // _result is final and is set on both branches below, so the method returns either a filled
      // entity or null.
      final ReportEntity _result;
      // Only the first row is read; any later rows with the same id would be ignored.
      if(_cursor.moveToFirst()) {
        _result = new ReportEntity();
        // The id is read as a long, matching the bindLong used when writing.
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        final String _tmpUser_id;
        // Text columns are checked with isNull first, so a stored NULL becomes null on the entity
        // and not some other value.
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUser_id = null;
        } else {
          _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.setUser_id(_tmpUser_id);
        final String _tmpDevice_sn;
        if (_cursor.isNull(_cursorIndexOfDeviceSn)) {
          _tmpDevice_sn = null;
        } else {
          _tmpDevice_sn = _cursor.getString(_cursorIndexOfDeviceSn);
        }
        _result.setDevice_sn(_tmpDevice_sn);
        // Integer and float columns go straight into the primitive setters with no null check,
        // unlike the text columns.
        _result.setType(_cursor.getInt(_cursorIndexOfType));
        _result.setBattery_soh(_cursor.getInt(_cursorIndexOfBatterySoh));
        _result.setBattery_soc(_cursor.getInt(_cursorIndexOfBatterySoc));
        _result.setBattery_cca(_cursor.getInt(_cursorIndexOfBatteryCca));
        // battery_vol and battery_resistance are read back as floats, the same precision the
        // entity's getters supplied on insert.
        _result.setBattery_vol(_cursor.getFloat(_cursorIndexOfBatteryVol));
        _result.setBattery_resistance(_cursor.getFloat(_cursorIndexOfBatteryResistance));
        final String _tmpBattery_type;
        if (_cursor.isNull(_cursorIndexOfBatteryType)) {
          _tmpBattery_type = null;
        } else {
          _tmpBattery_type = _cursor.getString(_cursorIndexOfBatteryType);
        }
        _result.setBattery_type(_tmpBattery_type);
        final String _tmpBattery_standard;
        if (_cursor.isNull(_cursorIndexOfBatteryStandard)) {
          _tmpBattery_standard = null;
        } else {
          _tmpBattery_standard = _cursor.getString(_cursorIndexOfBatteryStandard);
        }
        _result.setBattery_standard(_tmpBattery_standard);
        final String _tmpBattery_capacity;
        if (_cursor.isNull(_cursorIndexOfBatteryCapacity)) {
          _tmpBattery_capacity = null;
        } else {
          _tmpBattery_capacity = _cursor.getString(_cursorIndexOfBatteryCapacity);
        }
        _result.setBattery_capacity(_tmpBattery_capacity);
        final String _tmpBattery_ratings;
        if (_cursor.isNull(_cursorIndexOfBatteryRatings)) {
          _tmpBattery_ratings = null;
        } else {
          _tmpBattery_ratings = _cursor.getString(_cursorIndexOfBatteryRatings);
        }
        _result.setBattery_ratings(_tmpBattery_ratings);
        _result.setBattery_test_status(_cursor.getInt(_cursorIndexOfBatteryTestStatus));
        _result.setCranking_vol(_cursor.getFloat(_cursorIndexOfCrankingVol));
        // cranking_time is read with getInt here, while insert writes it with bindLong.
        _result.setCranking_time(_cursor.getInt(_cursorIndexOfCrankingTime));
        _result.setCranking_min_vol(_cursor.getFloat(_cursorIndexOfCrankingMinVol));
        _result.setCranking_test_status(_cursor.getInt(_cursorIndexOfCrankingTestStatus));
        _result.setCharging_loaded_vol(_cursor.getFloat(_cursorIndexOfChargingLoadedVol));
        _result.setCharging_noLoad_vol(_cursor.getFloat(_cursorIndexOfChargingNoLoadVol));
        _result.setCharging_ripple(_cursor.getFloat(_cursorIndexOfChargingRipple));
        _result.setCharging_test_status(_cursor.getInt(_cursorIndexOfChargingTestStatus));
        final String _tmpCranking_voltage_arr;
        if (_cursor.isNull(_cursorIndexOfCrankingVoltageArr)) {
          _tmpCranking_voltage_arr = null;
        } else {
          _tmpCranking_voltage_arr = _cursor.getString(_cursorIndexOfCrankingVoltageArr);
        }
        _result.setCranking_voltage_arr(_tmpCranking_voltage_arr);
        final String _tmpCharging_voltage_arr;
        if (_cursor.isNull(_cursorIndexOfChargingVoltageArr)) {
          _tmpCharging_voltage_arr = null;
        } else {
          _tmpCharging_voltage_arr = _cursor.getString(_cursorIndexOfChargingVoltageArr);
        }
        _result.setCharging_voltage_arr(_tmpCharging_voltage_arr);
        // The four index columns are copied as plain integers; this class gives them no meaning.
        _result.setCranking_min_index(_cursor.getInt(_cursorIndexOfCrankingMinIndex));
        _result.setCranking_start_index(_cursor.getInt(_cursorIndexOfCrankingStartIndex));
        _result.setCharging_load_index(_cursor.getInt(_cursorIndexOfChargingLoadIndex));
        _result.setCharging_unload_index(_cursor.getInt(_cursorIndexOfChargingUnloadIndex));
        _result.setDevice_type(_cursor.getInt(_cursorIndexOfDeviceType));
        final String _tmpTest_report_id;
        if (_cursor.isNull(_cursorIndexOfTestReportId)) {
          _tmpTest_report_id = null;
        } else {
          _tmpTest_report_id = _cursor.getString(_cursorIndexOfTestReportId);
        }
        _result.setTest_report_id(_tmpTest_report_id);
        _result.setHas_upload(_cursor.getInt(_cursorIndexOfHasUpload));
        // create_time is read as a long, the same value updateReport matches against.
        _result.setCreate_time(_cursor.getLong(_cursorIndexOfCreateTime));
      } else {
        // An empty cursor yields null rather than an empty entity, so callers have to check for
        // null.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool. Both steps sit in
      // finally, so they run even if reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ReportEntity> getByUserId(final String id) {
    // ORDER BY id desc puts the highest local id first in the list.
    final String _sql = "SELECT * FROM report WHERE user_id = ? ORDER BY id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null user id is bound as NULL and `user_id = NULL` matches nothing, so the list comes back
    // empty.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The column positions are looked up once before the loop and reused for every row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceSn = CursorUtil.getColumnIndexOrThrow(_cursor, "device_sn");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfBatterySoh = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_soh");
      final int _cursorIndexOfBatterySoc = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_soc");
      final int _cursorIndexOfBatteryCca = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_cca");
      final int _cursorIndexOfBatteryVol = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_vol");
      final int _cursorIndexOfBatteryResistance = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_resistance");
      final int _cursorIndexOfBatteryType = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_type");
      final int _cursorIndexOfBatteryStandard = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_standard");
      final int _cursorIndexOfBatteryCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_capacity");
      final int _cursorIndexOfBatteryRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_ratings");
      final int _cursorIndexOfBatteryTestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_test_status");
      final int _cursorIndexOfCrankingVol = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_vol");
      final int _cursorIndexOfCrankingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_time");
      final int _cursorIndexOfCrankingMinVol = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_min_vol");
      final int _cursorIndexOfCrankingTestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_test_status");
      final int _cursorIndexOfChargingLoadedVol = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_loaded_vol");
      final int _cursorIndexOfChargingNoLoadVol = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_noLoad_vol");
      final int _cursorIndexOfChargingRipple = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_ripple");
      final int _cursorIndexOfChargingTestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_test_status");
      final int _cursorIndexOfCrankingVoltageArr = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_voltage_arr");
      final int _cursorIndexOfChargingVoltageArr = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_voltage_arr");
      final int _cursorIndexOfCrankingMinIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_min_index");
      final int _cursorIndexOfCrankingStartIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_start_index");
      final int _cursorIndexOfChargingLoadIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_load_index");
      final int _cursorIndexOfChargingUnloadIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_unload_index");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfTestReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "test_report_id");
      final int _cursorIndexOfHasUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "has_upload");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      // The list is sized from getCount up front. When the cursor has no rows it stays empty, and
      // the empty list is returned.
      final List<ReportEntity> _result = new ArrayList<ReportEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext reads each row once, in the order
      // the query returned them.
      while(_cursor.moveToNext()) {
        final ReportEntity _item;
        // A new entity is built for each row, so no two list items share an object.
        _item = new ReportEntity();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        // Each row is copied field by field exactly as in getById: NULL text becomes null, and
        // numbers go straight into the setters.
        final String _tmpUser_id;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUser_id = null;
        } else {
          _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUser_id(_tmpUser_id);
        final String _tmpDevice_sn;
        if (_cursor.isNull(_cursorIndexOfDeviceSn)) {
          _tmpDevice_sn = null;
        } else {
          _tmpDevice_sn = _cursor.getString(_cursorIndexOfDeviceSn);
        }
        _item.setDevice_sn(_tmpDevice_sn);
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setBattery_soh(_cursor.getInt(_cursorIndexOfBatterySoh));
        _item.setBattery_soc(_cursor.getInt(_cursorIndexOfBatterySoc));
        _item.setBattery_cca(_cursor.getInt(_cursorIndexOfBatteryCca));
        _item.setBattery_vol(_cursor.getFloat(_cursorIndexOfBatteryVol));
        _item.setBattery_resistance(_cursor.getFloat(_cursorIndexOfBatteryResistance));
        final String _tmpBattery_type;
        if (_cursor.isNull(_cursorIndexOfBatteryType)) {
          _tmpBattery_type = null;
        } else {
          _tmpBattery_type = _cursor.getString(_cursorIndexOfBatteryType);
        }
        _item.setBattery_type(_tmpBattery_type);
        final String _tmpBattery_standard;
        if (_cursor.isNull(_cursorIndexOfBatteryStandard)) {
          _tmpBattery_standard = null;
        } else {
          _tmpBattery_standard = _cursor.getString(_cursorIndexOfBatteryStandard);
        }
        _item.setBattery_standard(_tmpBattery_standard);
        final String _tmpBattery_capacity;
        if (_cursor.isNull(_cursorIndexOfBatteryCapacity)) {
          _tmpBattery_capacity = null;
        } else {
          _tmpBattery_capacity = _cursor.getString(_cursorIndexOfBatteryCapacity);
        }
        _item.setBattery_capacity(_tmpBattery_capacity);
        final String _tmpBattery_ratings;
        if (_cursor.isNull(_cursorIndexOfBatteryRatings)) {
          _tmpBattery_ratings = null;
        } else {
          _tmpBattery_ratings = _cursor.getString(_cursorIndexOfBatteryRatings);
        }
        _item.setBattery_ratings(_tmpBattery_ratings);
        _item.setBattery_test_status(_cursor.getInt(_cursorIndexOfBatteryTestStatus));
        _item.setCranking_vol(_cursor.getFloat(_cursorIndexOfCrankingVol));
        _item.setCranking_time(_cursor.getInt(_cursorIndexOfCrankingTime));
        _item.setCranking_min_vol(_cursor.getFloat(_cursorIndexOfCrankingMinVol));
        _item.setCranking_test_status(_cursor.getInt(_cursorIndexOfCrankingTestStatus));
        _item.setCharging_loaded_vol(_cursor.getFloat(_cursorIndexOfChargingLoadedVol));
        _item.setCharging_noLoad_vol(_cursor.getFloat(_cursorIndexOfChargingNoLoadVol));
        _item.setCharging_ripple(_cursor.getFloat(_cursorIndexOfChargingRipple));
        _item.setCharging_test_status(_cursor.getInt(_cursorIndexOfChargingTestStatus));
        final String _tmpCranking_voltage_arr;
        if (_cursor.isNull(_cursorIndexOfCrankingVoltageArr)) {
          _tmpCranking_voltage_arr = null;
        } else {
          _tmpCranking_voltage_arr = _cursor.getString(_cursorIndexOfCrankingVoltageArr);
        }
        _item.setCranking_voltage_arr(_tmpCranking_voltage_arr);
        final String _tmpCharging_voltage_arr;
        if (_cursor.isNull(_cursorIndexOfChargingVoltageArr)) {
          _tmpCharging_voltage_arr = null;
        } else {
          _tmpCharging_voltage_arr = _cursor.getString(_cursorIndexOfChargingVoltageArr);
        }
        _item.setCharging_voltage_arr(_tmpCharging_voltage_arr);
        _item.setCranking_min_index(_cursor.getInt(_cursorIndexOfCrankingMinIndex));
        _item.setCranking_start_index(_cursor.getInt(_cursorIndexOfCrankingStartIndex));
        _item.setCharging_load_index(_cursor.getInt(_cursorIndexOfChargingLoadIndex));
        _item.setCharging_unload_index(_cursor.getInt(_cursorIndexOfChargingUnloadIndex));
        _item.setDevice_type(_cursor.getInt(_cursorIndexOfDeviceType));
        final String _tmpTest_report_id;
        if (_cursor.isNull(_cursorIndexOfTestReportId)) {
          _tmpTest_report_id = null;
        } else {
          _tmpTest_report_id = _cursor.getString(_cursorIndexOfTestReportId);
        }
        _item.setTest_report_id(_tmpTest_report_id);
        _item.setHas_upload(_cursor.getInt(_cursorIndexOfHasUpload));
        _item.setCreate_time(_cursor.getLong(_cursorIndexOfCreateTime));
        // Items are added in cursor order, so the list keeps the descending id order from the SQL.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and query object are freed in the same order as in getById, even if building an
      // item throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ReportEntity> getByUserIdShow(final String id) {
    // has_upload < 2 keeps every value below the mark that the two soft-delete updates write.
    final String _sql = "SELECT * FROM report WHERE user_id = ? AND has_upload < 2 ORDER BY id desc";
    // Only user_id is a parameter; the 2 in the filter is written in the SQL itself.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Same order as the other reads: bind, check the calling context, then open the cursor.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The column lookups are repeated per call, so changing the SELECT would not break this
      // method as long as every named column is still present.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceSn = CursorUtil.getColumnIndexOrThrow(_cursor, "device_sn");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfBatterySoh = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_soh");
      final int _cursorIndexOfBatterySoc = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_soc");
      final int _cursorIndexOfBatteryCca = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_cca");
      final int _cursorIndexOfBatteryVol = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_vol");
      final int _cursorIndexOfBatteryResistance = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_resistance");
      final int _cursorIndexOfBatteryType = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_type");
      final int _cursorIndexOfBatteryStandard = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_standard");
      final int _cursorIndexOfBatteryCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_capacity");
      final int _cursorIndexOfBatteryRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_ratings");
      final int _cursorIndexOfBatteryTestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_test_status");
      final int _cursorIndexOfCrankingVol = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_vol");
      final int _cursorIndexOfCrankingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_time");
      final int _cursorIndexOfCrankingMinVol = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_min_vol");
      final int _cursorIndexOfCrankingTestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_test_status");
      final int _cursorIndexOfChargingLoadedVol = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_loaded_vol");
      final int _cursorIndexOfChargingNoLoadVol = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_noLoad_vol");
      final int _cursorIndexOfChargingRipple = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_ripple");
      final int _cursorIndexOfChargingTestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_test_status");
      final int _cursorIndexOfCrankingVoltageArr = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_voltage_arr");
      final int _cursorIndexOfChargingVoltageArr = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_voltage_arr");
      final int _cursorIndexOfCrankingMinIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_min_index");
      final int _cursorIndexOfCrankingStartIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_start_index");
      final int _cursorIndexOfChargingLoadIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_load_index");
      final int _cursorIndexOfChargingUnloadIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_unload_index");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfTestReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "test_report_id");
      final int _cursorIndexOfHasUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "has_upload");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      // The list may be empty but is never null.
      final List<ReportEntity> _result = new ArrayList<ReportEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReportEntity _item;
        // A fresh ReportEntity per row, filled by the same field mapping as the other queries.
        _item = new ReportEntity();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        final String _tmpUser_id;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUser_id = null;
        } else {
          _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUser_id(_tmpUser_id);
        final String _tmpDevice_sn;
        if (_cursor.isNull(_cursorIndexOfDeviceSn)) {
          _tmpDevice_sn = null;
        } else {
          _tmpDevice_sn = _cursor.getString(_cursorIndexOfDeviceSn);
        }
        _item.setDevice_sn(_tmpDevice_sn);
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setBattery_soh(_cursor.getInt(_cursorIndexOfBatterySoh));
        _item.setBattery_soc(_cursor.getInt(_cursorIndexOfBatterySoc));
        _item.setBattery_cca(_cursor.getInt(_cursorIndexOfBatteryCca));
        _item.setBattery_vol(_cursor.getFloat(_cursorIndexOfBatteryVol));
        _item.setBattery_resistance(_cursor.getFloat(_cursorIndexOfBatteryResistance));
        final String _tmpBattery_type;
        if (_cursor.isNull(_cursorIndexOfBatteryType)) {
          _tmpBattery_type = null;
        } else {
          _tmpBattery_type = _cursor.getString(_cursorIndexOfBatteryType);
        }
        _item.setBattery_type(_tmpBattery_type);
        final String _tmpBattery_standard;
        if (_cursor.isNull(_cursorIndexOfBatteryStandard)) {
          _tmpBattery_standard = null;
        } else {
          _tmpBattery_standard = _cursor.getString(_cursorIndexOfBatteryStandard);
        }
        _item.setBattery_standard(_tmpBattery_standard);
        final String _tmpBattery_capacity;
        if (_cursor.isNull(_cursorIndexOfBatteryCapacity)) {
          _tmpBattery_capacity = null;
        } else {
          _tmpBattery_capacity = _cursor.getString(_cursorIndexOfBatteryCapacity);
        }
        _item.setBattery_capacity(_tmpBattery_capacity);
        final String _tmpBattery_ratings;
        if (_cursor.isNull(_cursorIndexOfBatteryRatings)) {
          _tmpBattery_ratings = null;
        } else {
          _tmpBattery_ratings = _cursor.getString(_cursorIndexOfBatteryRatings);
        }
        _item.setBattery_ratings(_tmpBattery_ratings);
        _item.setBattery_test_status(_cursor.getInt(_cursorIndexOfBatteryTestStatus));
        _item.setCranking_vol(_cursor.getFloat(_cursorIndexOfCrankingVol));
        _item.setCranking_time(_cursor.getInt(_cursorIndexOfCrankingTime));
        _item.setCranking_min_vol(_cursor.getFloat(_cursorIndexOfCrankingMinVol));
        _item.setCranking_test_status(_cursor.getInt(_cursorIndexOfCrankingTestStatus));
        _item.setCharging_loaded_vol(_cursor.getFloat(_cursorIndexOfChargingLoadedVol));
        _item.setCharging_noLoad_vol(_cursor.getFloat(_cursorIndexOfChargingNoLoadVol));
        _item.setCharging_ripple(_cursor.getFloat(_cursorIndexOfChargingRipple));
        _item.setCharging_test_status(_cursor.getInt(_cursorIndexOfChargingTestStatus));
        final String _tmpCranking_voltage_arr;
        if (_cursor.isNull(_cursorIndexOfCrankingVoltageArr)) {
          _tmpCranking_voltage_arr = null;
        } else {
          _tmpCranking_voltage_arr = _cursor.getString(_cursorIndexOfCrankingVoltageArr);
        }
        _item.setCranking_voltage_arr(_tmpCranking_voltage_arr);
        final String _tmpCharging_voltage_arr;
        if (_cursor.isNull(_cursorIndexOfChargingVoltageArr)) {
          _tmpCharging_voltage_arr = null;
        } else {
          _tmpCharging_voltage_arr = _cursor.getString(_cursorIndexOfChargingVoltageArr);
        }
        _item.setCharging_voltage_arr(_tmpCharging_voltage_arr);
        _item.setCranking_min_index(_cursor.getInt(_cursorIndexOfCrankingMinIndex));
        _item.setCranking_start_index(_cursor.getInt(_cursorIndexOfCrankingStartIndex));
        _item.setCharging_load_index(_cursor.getInt(_cursorIndexOfChargingLoadIndex));
        _item.setCharging_unload_index(_cursor.getInt(_cursorIndexOfChargingUnloadIndex));
        _item.setDevice_type(_cursor.getInt(_cursorIndexOfDeviceType));
        final String _tmpTest_report_id;
        if (_cursor.isNull(_cursorIndexOfTestReportId)) {
          _tmpTest_report_id = null;
        } else {
          _tmpTest_report_id = _cursor.getString(_cursorIndexOfTestReportId);
        }
        _item.setTest_report_id(_tmpTest_report_id);
        // has_upload is copied back, so the entities in this list carry values below 2.
        _item.setHas_upload(_cursor.getInt(_cursorIndexOfHasUpload));
        _item.setCreate_time(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.add(_item);
      }
      // Returns the rows in descending id order, with soft-deleted reports already left out.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ReportEntity> queryByHasUpload(final String userId, final int hasUpload) {
    final String _sql = "SELECT * FROM report WHERE user_id = ? AND has_upload = ?";
    // Two argument slots: 1 is user_id and 2 is has_upload.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null userId is bound as NULL and matches no row, so the result is an empty list.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    // The int status is widened to long for binding; 2 would select exactly the rows the
    // soft-delete updates marked.
    _statement.bindLong(_argIndex, hasUpload);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceSn = CursorUtil.getColumnIndexOrThrow(_cursor, "device_sn");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfBatterySoh = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_soh");
      final int _cursorIndexOfBatterySoc = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_soc");
      final int _cursorIndexOfBatteryCca = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_cca");
      final int _cursorIndexOfBatteryVol = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_vol");
      final int _cursorIndexOfBatteryResistance = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_resistance");
      final int _cursorIndexOfBatteryType = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_type");
      final int _cursorIndexOfBatteryStandard = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_standard");
      final int _cursorIndexOfBatteryCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_capacity");
      final int _cursorIndexOfBatteryRatings = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_ratings");
      final int _cursorIndexOfBatteryTestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_test_status");
      final int _cursorIndexOfCrankingVol = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_vol");
      final int _cursorIndexOfCrankingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_time");
      final int _cursorIndexOfCrankingMinVol = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_min_vol");
      final int _cursorIndexOfCrankingTestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_test_status");
      final int _cursorIndexOfChargingLoadedVol = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_loaded_vol");
      final int _cursorIndexOfChargingNoLoadVol = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_noLoad_vol");
      final int _cursorIndexOfChargingRipple = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_ripple");
      final int _cursorIndexOfChargingTestStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_test_status");
      final int _cursorIndexOfCrankingVoltageArr = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_voltage_arr");
      final int _cursorIndexOfChargingVoltageArr = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_voltage_arr");
      final int _cursorIndexOfCrankingMinIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_min_index");
      final int _cursorIndexOfCrankingStartIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "cranking_start_index");
      final int _cursorIndexOfChargingLoadIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_load_index");
      final int _cursorIndexOfChargingUnloadIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "charging_unload_index");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfTestReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "test_report_id");
      final int _cursorIndexOfHasUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "has_upload");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      // Sized from the row count, like the other list queries; no match returns an empty list.
      final List<ReportEntity> _result = new ArrayList<ReportEntity>(_cursor.getCount());
      // Each matching row becomes one entity through the same column mapping that getByUserId
      // uses.
      while(_cursor.moveToNext()) {
        final ReportEntity _item;
        _item = new ReportEntity();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        final String _tmpUser_id;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUser_id = null;
        } else {
          _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUser_id(_tmpUser_id);
        final String _tmpDevice_sn;
        if (_cursor.isNull(_cursorIndexOfDeviceSn)) {
          _tmpDevice_sn = null;
        } else {
          _tmpDevice_sn = _cursor.getString(_cursorIndexOfDeviceSn);
        }
        _item.setDevice_sn(_tmpDevice_sn);
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setBattery_soh(_cursor.getInt(_cursorIndexOfBatterySoh));
        _item.setBattery_soc(_cursor.getInt(_cursorIndexOfBatterySoc));
        _item.setBattery_cca(_cursor.getInt(_cursorIndexOfBatteryCca));
        _item.setBattery_vol(_cursor.getFloat(_cursorIndexOfBatteryVol));
        _item.setBattery_resistance(_cursor.getFloat(_cursorIndexOfBatteryResistance));
        final String _tmpBattery_type;
        if (_cursor.isNull(_cursorIndexOfBatteryType)) {
          _tmpBattery_type = null;
        } else {
          _tmpBattery_type = _cursor.getString(_cursorIndexOfBatteryType);
        }
        _item.setBattery_type(_tmpBattery_type);
        final String _tmpBattery_standard;
        if (_cursor.isNull(_cursorIndexOfBatteryStandard)) {
          _tmpBattery_standard = null;
        } else {
          _tmpBattery_standard = _cursor.getString(_cursorIndexOfBatteryStandard);
        }
        _item.setBattery_standard(_tmpBattery_standard);
        final String _tmpBattery_capacity;
        if (_cursor.isNull(_cursorIndexOfBatteryCapacity)) {
          _tmpBattery_capacity = null;
        } else {
          _tmpBattery_capacity = _cursor.getString(_cursorIndexOfBatteryCapacity);
        }
        _item.setBattery_capacity(_tmpBattery_capacity);
        final String _tmpBattery_ratings;
        if (_cursor.isNull(_cursorIndexOfBatteryRatings)) {
          _tmpBattery_ratings = null;
        } else {
          _tmpBattery_ratings = _cursor.getString(_cursorIndexOfBatteryRatings);
        }
        _item.setBattery_ratings(_tmpBattery_ratings);
        _item.setBattery_test_status(_cursor.getInt(_cursorIndexOfBatteryTestStatus));
        _item.setCranking_vol(_cursor.getFloat(_cursorIndexOfCrankingVol));
        _item.setCranking_time(_cursor.getInt(_cursorIndexOfCrankingTime));
        _item.setCranking_min_vol(_cursor.getFloat(_cursorIndexOfCrankingMinVol));
        _item.setCranking_test_status(_cursor.getInt(_cursorIndexOfCrankingTestStatus));
        _item.setCharging_loaded_vol(_cursor.getFloat(_cursorIndexOfChargingLoadedVol));
        _item.setCharging_noLoad_vol(_cursor.getFloat(_cursorIndexOfChargingNoLoadVol));
        _item.setCharging_ripple(_cursor.getFloat(_cursorIndexOfChargingRipple));
        _item.setCharging_test_status(_cursor.getInt(_cursorIndexOfChargingTestStatus));
        final String _tmpCranking_voltage_arr;
        if (_cursor.isNull(_cursorIndexOfCrankingVoltageArr)) {
          _tmpCranking_voltage_arr = null;
        } else {
          _tmpCranking_voltage_arr = _cursor.getString(_cursorIndexOfCrankingVoltageArr);
        }
        _item.setCranking_voltage_arr(_tmpCranking_voltage_arr);
        final String _tmpCharging_voltage_arr;
        if (_cursor.isNull(_cursorIndexOfChargingVoltageArr)) {
          _tmpCharging_voltage_arr = null;
        } else {
          _tmpCharging_voltage_arr = _cursor.getString(_cursorIndexOfChargingVoltageArr);
        }
        _item.setCharging_voltage_arr(_tmpCharging_voltage_arr);
        _item.setCranking_min_index(_cursor.getInt(_cursorIndexOfCrankingMinIndex));
        _item.setCranking_start_index(_cursor.getInt(_cursorIndexOfCrankingStartIndex));
        _item.setCharging_load_index(_cursor.getInt(_cursorIndexOfChargingLoadIndex));
        _item.setCharging_unload_index(_cursor.getInt(_cursorIndexOfChargingUnloadIndex));
        _item.setDevice_type(_cursor.getInt(_cursorIndexOfDeviceType));
        final String _tmpTest_report_id;
        if (_cursor.isNull(_cursorIndexOfTestReportId)) {
          _tmpTest_report_id = null;
        } else {
          _tmpTest_report_id = _cursor.getString(_cursorIndexOfTestReportId);
        }
        _item.setTest_report_id(_tmpTest_report_id);
        // has_upload on every returned entity equals the hasUpload argument, because the query
        // filtered on it.
        _item.setHas_upload(_cursor.getInt(_cursorIndexOfHasUpload));
        _item.setCreate_time(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.add(_item);
      }
      // The returned list belongs to the caller; nothing in this class keeps a reference to it.
      return _result;
    } finally {
      // The cursor is closed and the query object returned to the pool before the method exits,
      // whether or not mapping succeeded.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, because every column here maps to a primitive or a String and needs no
  // type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
