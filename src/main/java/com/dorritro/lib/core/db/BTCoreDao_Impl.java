/*
 * Stores and reads firmware-image rows of the `bt_core` table through a Room database passed in by
 * the caller. The constructor builds one insertion adapter whose SQL text and binding order must
 * stay aligned, and insert runs it inside its own transaction. queryByFileId binds the id into a
 * pooled statement, copies each cursor row into a new entity, and closes the cursor and releases
 * the statement on every path.
 */
package com.dorritro.lib.core.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorritro.lib.core.db.entity.BTCoreEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room data access for the firmware-image table. Every method runs synchronously on the calling
 * thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BTCoreDao_Impl implements BTCoreDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insert; it holds the statement text from
  // createQuery and fills it through bind.
  private final EntityInsertionAdapter<BTCoreEntity> __insertionAdapterOfBTCoreEntity;

  public BTCoreDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBTCoreEntity = new EntityInsertionAdapter<BTCoreEntity>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 goes in as NULL, so SQLite assigns the key.
        return "INSERT OR ABORT INTO `bt_core` (`id`,`name`,`fileId`,`path`,`version`,`md5`,`createTime`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BTCoreEntity value) {
        // Placeholders are numbered from 1 in the column order of createQuery, so reordering
        // either side shifts values into the wrong columns. An id of 0 becomes NULL there, while a
        // set id such as 5 is written as 5.
        stmt.bindLong(1, value.getId());
        // Absent strings are stored as SQL NULL rather than skipped, so every placeholder is bound
        // on each call.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getFileId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileId());
        }
        if (value.getPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPath());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVersion());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMd5());
        }
        stmt.bindLong(7, value.getCreateTime());
      }
    };
  }

  @Override
  public void insert(final BTCoreEntity entity) {
    // Rejects a call made from within a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert fails, for instance on a key conflict under INSERT OR ABORT,
      // setTransactionSuccessful is skipped and endTransaction in the finally block rolls the
      // write back. The assigned key is not reported, since the method returns nothing.
      __insertionAdapterOfBTCoreEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<BTCoreEntity> queryByFileId(final String fileId) {
    final String _sql = "SELECT * FROM bt_core WHERE fileId = ? ORDER BY id";
    // The statement comes from a shared pool and must be released after the cursor is closed,
    // which the finally block does on every path.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null binds NULL, and since `fileId = NULL` is never true in SQL, the query then returns an
    // empty list.
    if (fileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name, so the mapping does not depend on column
      // order; a missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      // Sized to the row count; when nothing matches, the list is empty, never null.
      final List<BTCoreEntity> _result = new ArrayList<BTCoreEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BTCoreEntity _item;
        _item = new BTCoreEntity();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpFileId;
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        }
        _item.setFileId(_tmpFileId);
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        _item.setPath(_tmpPath);
        final String _tmpVersion;
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _tmpVersion = null;
        } else {
          _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        }
        _item.setVersion(_tmpVersion);
        final String _tmpMd5;
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _tmpMd5 = null;
        } else {
          _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        }
        _item.setMd5(_tmpMd5);
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed because every column maps to a string or a long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
