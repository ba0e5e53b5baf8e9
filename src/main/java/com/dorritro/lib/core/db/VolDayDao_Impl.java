/*
 * Implements the day roll-up DAO over a RoomDatabase, with the same insert, range list, max, min
 * and delete-by-user operations as the raw voltage DAO. It adds two more: finding a user's latest
 * createTime and pruning rows that share a createTime. Writes acquire a statement compiled in the
 * constructor, bind it and execute it in a transaction that rolls back unless it is marked
 * successful. Reads bind a pooled RoomSQLiteQuery, map the cursor and free both in finally. After
 * deleteRepeatVol, each of the user's createTime buckets holds at most one row until more rows are
 * inserted.
 */
package com.dorritro.lib.core.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorritro.lib.core.db.entity.VoltageDayEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room data access for the day roll-up table. Every method runs synchronously on the calling
 * thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VolDayDao_Impl implements VolDayDao {
  // Source of the transactions and compiled statements for every method here.
  private final RoomDatabase __db;

  // Reused compiled INSERT into voltage_day, bound through bind below for each entity.
  private final EntityInsertionAdapter<VoltageDayEntity> __insertionAdapterOfVoltageDayEntity;

  // Pooled DELETE for pruning duplicates, compiled once and handed out by acquire.
  private final SharedSQLiteStatement __preparedStmtOfDeleteRepeatVol;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserId;

  public VolDayDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVoltageDayEntity = new EntityInsertionAdapter<VoltageDayEntity>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 goes in as NULL, so SQLite assigns the key.
        return "INSERT OR ABORT INTO `voltage_day` (`id`,`userId`,`sn`,`vol`,`info`,`type`,`createTime`,`updateTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VoltageDayEntity value) {
        // A nonzero id is kept as given; under OR ABORT, a clash with an existing id throws, and
        // the insert is rolled back.
        stmt.bindLong(1, value.getId());
        // Nullable text goes through bindNull, because bindString does not accept null.
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getSn() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSn());
        }
        // The float vol is widened to double for binding.
        stmt.bindDouble(4, value.getVol());
        if (value.getInfo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getInfo());
        }
        stmt.bindLong(6, value.getType());
        stmt.bindLong(7, value.getCreateTime());
        stmt.bindLong(8, value.getUpdateTime());
      }
    };
    // Example: rows with id 5 and 9 at createTime 1000, and id 7 at 2000, give the subquery {9,
    // 7}, so only id 5 is deleted.
    this.__preparedStmtOfDeleteRepeatVol = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The newest row of each bucket stays; the user id is bound to both placeholders.
        final String _query = "DELETE FROM voltage_day WHERE userId = ? AND id NOT IN (SELECT MAX(id) FROM voltage_day WHERE userId = ? GROUP BY createTime)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUserId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM voltage_day WHERE userId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final VoltageDayEntity entity) {
    // Throws if a suspending transaction is active, because this blocking insert could not join
    // it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVoltageDayEntity.insert(entity);
      // If the insert throws, this line is skipped, so endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRepeatVol(final String userId) {
    __db.assertNotSuspendingTransaction();
    // acquire reuses the compiled statement unless another caller holds it, in which case a fresh
    // one is compiled.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRepeatVol.acquire();
    int _argIndex = 1;
    // With a null user id, both placeholders bind NULL, nothing matches and nothing is deleted.
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    // The subquery must name the same user as the outer filter; otherwise its MAX(id) values would
    // come from another user's rows and none of this user's ids would be kept.
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally, after the transaction ends, so the statement returns to the pool on
      // failure too.
      __preparedStmtOfDeleteRepeatVol.release(_stmt);
    }
  }

  @Override
  public void deleteByUserId(final String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserId.acquire();
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    // Removes all of the user's day rows in one transaction; a null id deletes nothing.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUserId.release(_stmt);
    }
  }

  @Override
  public List<VoltageDayEntity> queryByTime(final String userId, final long start, final long end) {
    final String _sql = "SELECT * FROM voltage_day WHERE userId = ? AND createTime BETWEEN ? AND ? ORDER BY createTime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    // Inclusive bounds: start 100 and end 200 include rows stamped exactly 100 and 200.
    _statement.bindLong(_argIndex, start);
    _argIndex = 3;
    _statement.bindLong(_argIndex, end);
    __db.assertNotSuspendingTransaction();
    // false keeps the cursor uncopied, and null means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name once; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
      final int _cursorIndexOfVol = CursorUtil.getColumnIndexOrThrow(_cursor, "vol");
      final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      // Sized from getCount; no rows gives an empty list, not null.
      final List<VoltageDayEntity> _result = new ArrayList<VoltageDayEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VoltageDayEntity _item;
        _item = new VoltageDayEntity();
        // Primitive columns are read directly, so a stored NULL in them would come back as 0.
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final String _tmpSn;
        if (_cursor.isNull(_cursorIndexOfSn)) {
          _tmpSn = null;
        } else {
          _tmpSn = _cursor.getString(_cursorIndexOfSn);
        }
        _item.setSn(_tmpSn);
        _item.setVol(_cursor.getFloat(_cursorIndexOfVol));
        final String _tmpInfo;
        if (_cursor.isNull(_cursorIndexOfInfo)) {
          _tmpInfo = null;
        } else {
          _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
        }
        _item.setInfo(_tmpInfo);
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both are freed in finally, so the pooled query is returned even if reading fails.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public float queryByTimeMax(final String userId, final long start, final long end) {
    // MAX of no rows is NULL, which getFloat reads as 0.
    final String _sql = "SELECT MAX(vol) FROM voltage_day WHERE userId = ? AND createTime BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, start);
    _argIndex = 3;
    _statement.bindLong(_argIndex, end);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final float _result;
      if(_cursor.moveToFirst()) {
        // Gives 0f both for an empty range and for a real maximum of 0, so callers cannot tell
        // these apart.
        _result = _cursor.getFloat(0);
      } else {
        _result = 0f;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public float queryByTimeMin(final String userId, final long start, final long end) {
    // vol 0 rows are roll-up markers, not reads, so they are left out.
    final String _sql = "SELECT MIN(vol) FROM voltage_day WHERE userId = ? AND createTime BETWEEN ? AND ? AND vol > 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, start);
    _argIndex = 3;
    _statement.bindLong(_argIndex, end);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final float _result;
      if(_cursor.moveToFirst()) {
        // Only vol > 0 counts, so a range holding just zero or negative values also returns 0f.
        _result = _cursor.getFloat(0);
      } else {
        _result = 0f;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long queryMaxTime(final String userId) {
    final String _sql = "SELECT MAX(createTime) FROM voltage_day WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        // MAX(createTime) for a user with no rows is NULL, which getLong reads as 0, the same
        // value as the else branch.
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty: the day entity needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
