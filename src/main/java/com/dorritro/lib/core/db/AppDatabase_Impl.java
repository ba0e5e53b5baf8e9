/*
 * Implements AppDatabase for Room. createOpenHelper hands the configured SQLite helper a
 * RoomOpenHelper whose delegate creates the eight tables on a new file, records the schema's
 * identity hash, checks each table against the expected columns when Room asks, and readies change
 * tracking on every open. createInvalidationTracker names the same eight tables for observers,
 * clearAllTables empties them in one transaction, and each DAO getter builds its DAO once per
 * database instance. Table names, columns and the hash must agree across createAllTables,
 * onValidateSchema, the tracker and clearAllTables, or opening, observing or clearing goes wrong.
 */
package com.dorritro.lib.core.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The database class Room's compiler would write for AppDatabase: it creates and checks the eight
 * tables, tracks their changes and hands out one DAO implementation of each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field is null until its getter first runs; it is then set once under this database's
  // lock, and it is volatile so a thread that reads it without the lock sees the finished DAO. The
  // seven fields below work the same way.
  private volatile ReportDao _reportDao;

  private volatile MonitorReportDao _monitorReportDao;

  private volatile VolDao _volDao;

  private volatile VolMinuteDao _volMinuteDao;

  private volatile VolHourDao _volHourDao;

  private volatile VolDayDao _volDayDao;

  private volatile FileDao _fileDao;

  private volatile BTCoreDao _btCoreDao;

  // Room calls this while building the database; the callbacks below run when the file is first
  // opened through the returned helper.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries the schema version, which must equal `version = 1` on AppDatabase. The
    // two strings passed after the delegate are the identity hash and the legacy hash; on open,
    // RoomOpenHelper compares the hash stored in room_master_table with them and refuses the file
    // when neither matches, so the first one must stay equal to the value createAllTables writes.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes each statement harmless on a file that already has the table. report
        // has 32 columns: every numeric column is NOT NULL, and every TEXT column may be null
        // except cranking_voltage_arr. The same 32 names, affinities and null rules are listed in
        // onValidateSchema and must change together with this statement. AUTOINCREMENT ids are
        // never reused, even after rows are deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `report` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `device_sn` TEXT, `type` INTEGER NOT NULL, `battery_soh` INTEGER NOT NULL, `battery_soc` INTEGER NOT NULL, `battery_cca` INTEGER NOT NULL, `battery_vol` REAL NOT NULL, `battery_resistance` REAL NOT NULL, `battery_type` TEXT, `battery_standard` TEXT, `battery_capacity` TEXT, `battery_ratings` TEXT, `battery_test_status` INTEGER NOT NULL, `cranking_vol` REAL NOT NULL, `cranking_time` INTEGER NOT NULL, `cranking_min_vol` REAL NOT NULL, `cranking_test_status` INTEGER NOT NULL, `charging_loaded_vol` REAL NOT NULL, `charging_noLoad_vol` REAL NOT NULL, `charging_ripple` REAL NOT NULL, `charging_test_status` INTEGER NOT NULL, `cranking_voltage_arr` TEXT NOT NULL, `charging_voltage_arr` TEXT, `cranking_min_index` INTEGER NOT NULL, `cranking_start_index` INTEGER NOT NULL, `charging_load_index` INTEGER NOT NULL, `charging_unload_index` INTEGER NOT NULL, `device_type` INTEGER NOT NULL, `test_report_id` TEXT, `has_upload` INTEGER NOT NULL, `create_time` INTEGER NOT NULL)");
        // monitor_report has 15 columns: the id, owner, device, upload and time columns of report
        // plus its cranking columns, named, typed and nulled as there.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `monitor_report` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `device_sn` TEXT, `type` INTEGER NOT NULL, `cranking_vol` REAL NOT NULL, `cranking_time` INTEGER NOT NULL, `cranking_min_vol` REAL NOT NULL, `cranking_test_status` INTEGER NOT NULL, `cranking_voltage_arr` TEXT NOT NULL, `cranking_min_index` INTEGER NOT NULL, `cranking_start_index` INTEGER NOT NULL, `device_type` INTEGER NOT NULL, `test_report_id` TEXT, `has_upload` INTEGER NOT NULL, `create_time` INTEGER NOT NULL)");
        // voltage, voltage_minute, voltage_hour and voltage_day share one 8-column shape with
        // every column NOT NULL; each is still created and validated on its own.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `voltage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `sn` TEXT NOT NULL, `vol` REAL NOT NULL, `info` TEXT NOT NULL, `type` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `voltage_minute` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `sn` TEXT NOT NULL, `vol` REAL NOT NULL, `info` TEXT NOT NULL, `type` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `voltage_hour` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `sn` TEXT NOT NULL, `vol` REAL NOT NULL, `info` TEXT NOT NULL, `type` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `voltage_day` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `sn` TEXT NOT NULL, `vol` REAL NOT NULL, `info` TEXT NOT NULL, `type` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL)");
        // file (6 columns) and bt_core (7 columns) have no nullable column besides none at all:
        // every column in both is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `md5` TEXT NOT NULL, `path` TEXT NOT NULL, `url` TEXT NOT NULL, `createTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bt_core` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `fileId` TEXT NOT NULL, `path` TEXT NOT NULL, `version` TEXT NOT NULL, `md5` TEXT NOT NULL, `createTime` INTEGER NOT NULL)");
        // The master table holds the row that later opens compare against.
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        // INSERT OR REPLACE overwrites that single row rather than adding a second; its hash must
        // stay equal to the identity hash passed with the delegate, or a later open ends with an
        // identity error.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c5b36878e8dcbb53da8860c1795620ed')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // No table has a foreign key (each foreign key set in onValidateSchema is empty), so drop
        // order does not matter. Callbacks hear of the destructive migration only after all eight
        // are gone; the builder in AppDatabase.getInstance registers none.
        _db.execSQL("DROP TABLE IF EXISTS `report`");
        _db.execSQL("DROP TABLE IF EXISTS `monitor_report`");
        _db.execSQL("DROP TABLE IF EXISTS `voltage`");
        _db.execSQL("DROP TABLE IF EXISTS `voltage_minute`");
        _db.execSQL("DROP TABLE IF EXISTS `voltage_hour`");
        _db.execSQL("DROP TABLE IF EXISTS `voltage_day`");
        _db.execSQL("DROP TABLE IF EXISTS `file`");
        _db.execSQL("DROP TABLE IF EXISTS `bt_core`");
        // mCallbacks may be null, hence the check before each loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a new file; like the other loops it only forwards to
        // builder callbacks.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker is initialised, since the tracker and the DAOs
        // work through this connection; registered callbacks are told last.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Before a migration, Room's FTS sync triggers are removed; none of these eight tables is
        // an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing to rebuild after a migration: there are no FTS tables and no views.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Validation rebuilds, table by table, the shape the code expects and compares it with the
        // file. Each Column gives name, affinity, not-null flag, primary-key position (1 for id, 0
        // elsewhere) and no default. Example: battery_vol is REAL with notNull true, matching
        // `battery_vol REAL NOT NULL` in createAllTables; if only one side changed, equals fails
        // and the check stops at this first table. The map's capacity, 32, is the column count.
        final HashMap<String, TableInfo.Column> _columnsReport = new HashMap<String, TableInfo.Column>(32);
        _columnsReport.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("device_sn", new TableInfo.Column("device_sn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("battery_soh", new TableInfo.Column("battery_soh", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("battery_soc", new TableInfo.Column("battery_soc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("battery_cca", new TableInfo.Column("battery_cca", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("battery_vol", new TableInfo.Column("battery_vol", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("battery_resistance", new TableInfo.Column("battery_resistance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("battery_type", new TableInfo.Column("battery_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("battery_standard", new TableInfo.Column("battery_standard", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("battery_capacity", new TableInfo.Column("battery_capacity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("battery_ratings", new TableInfo.Column("battery_ratings", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("battery_test_status", new TableInfo.Column("battery_test_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("cranking_vol", new TableInfo.Column("cranking_vol", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("cranking_time", new TableInfo.Column("cranking_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("cranking_min_vol", new TableInfo.Column("cranking_min_vol", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("cranking_test_status", new TableInfo.Column("cranking_test_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("charging_loaded_vol", new TableInfo.Column("charging_loaded_vol", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("charging_noLoad_vol", new TableInfo.Column("charging_noLoad_vol", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("charging_ripple", new TableInfo.Column("charging_ripple", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("charging_test_status", new TableInfo.Column("charging_test_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("cranking_voltage_arr", new TableInfo.Column("cranking_voltage_arr", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("charging_voltage_arr", new TableInfo.Column("charging_voltage_arr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("cranking_min_index", new TableInfo.Column("cranking_min_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("cranking_start_index", new TableInfo.Column("cranking_start_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("charging_load_index", new TableInfo.Column("charging_load_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("charging_unload_index", new TableInfo.Column("charging_unload_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("device_type", new TableInfo.Column("device_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("test_report_id", new TableInfo.Column("test_report_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("has_upload", new TableInfo.Column("has_upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets, since the create statements declare no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysReport = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReport = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReport = new TableInfo("report", _columnsReport, _foreignKeysReport, _indicesReport);
        // TableInfo.read describes the table as it is in the file; a missing table reads back with
        // no columns and so never equals the expected one.
        final TableInfo _existingReport = TableInfo.read(_db, "report");
        if (! _infoReport.equals(_existingReport)) {
          // The message names the table, its entity class and both shapes, so a mismatch shows
          // which column differs; returning false makes Room refuse the database.
          return new RoomOpenHelper.ValidationResult(false, "report(com.dorritro.lib.core.db.entity.ReportEntity).\n"
                  + " Expected:\n" + _infoReport + "\n"
                  + " Found:\n" + _existingReport);
        }
        // monitor_report is checked next, against the same 15 columns createAllTables gives it.
        final HashMap<String, TableInfo.Column> _columnsMonitorReport = new HashMap<String, TableInfo.Column>(15);
        _columnsMonitorReport.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorReport.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorReport.put("device_sn", new TableInfo.Column("device_sn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorReport.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorReport.put("cranking_vol", new TableInfo.Column("cranking_vol", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorReport.put("cranking_time", new TableInfo.Column("cranking_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorReport.put("cranking_min_vol", new TableInfo.Column("cranking_min_vol", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorReport.put("cranking_test_status", new TableInfo.Column("cranking_test_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorReport.put("cranking_voltage_arr", new TableInfo.Column("cranking_voltage_arr", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorReport.put("cranking_min_index", new TableInfo.Column("cranking_min_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorReport.put("cranking_start_index", new TableInfo.Column("cranking_start_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorReport.put("device_type", new TableInfo.Column("device_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorReport.put("test_report_id", new TableInfo.Column("test_report_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorReport.put("has_upload", new TableInfo.Column("has_upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMonitorReport.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMonitorReport = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMonitorReport = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMonitorReport = new TableInfo("monitor_report", _columnsMonitorReport, _foreignKeysMonitorReport, _indicesMonitorReport);
        final TableInfo _existingMonitorReport = TableInfo.read(_db, "monitor_report");
        if (! _infoMonitorReport.equals(_existingMonitorReport)) {
          return new RoomOpenHelper.ValidationResult(false, "monitor_report(com.dorritro.lib.core.db.entity.MonitorReportEntity).\n"
                  + " Expected:\n" + _infoMonitorReport + "\n"
                  + " Found:\n" + _existingMonitorReport);
        }
        // The four voltage tables get the same eight columns but each its own TableInfo, since the
        // table name is part of what equals compares.
        final HashMap<String, TableInfo.Column> _columnsVoltage = new HashMap<String, TableInfo.Column>(8);
        _columnsVoltage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltage.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltage.put("sn", new TableInfo.Column("sn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltage.put("vol", new TableInfo.Column("vol", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltage.put("info", new TableInfo.Column("info", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltage.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltage.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltage.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoltage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVoltage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVoltage = new TableInfo("voltage", _columnsVoltage, _foreignKeysVoltage, _indicesVoltage);
        final TableInfo _existingVoltage = TableInfo.read(_db, "voltage");
        if (! _infoVoltage.equals(_existingVoltage)) {
          return new RoomOpenHelper.ValidationResult(false, "voltage(com.dorritro.lib.core.db.entity.VoltageEntity).\n"
                  + " Expected:\n" + _infoVoltage + "\n"
                  + " Found:\n" + _existingVoltage);
        }
        final HashMap<String, TableInfo.Column> _columnsVoltageMinute = new HashMap<String, TableInfo.Column>(8);
        _columnsVoltageMinute.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageMinute.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageMinute.put("sn", new TableInfo.Column("sn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageMinute.put("vol", new TableInfo.Column("vol", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageMinute.put("info", new TableInfo.Column("info", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageMinute.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageMinute.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageMinute.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoltageMinute = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVoltageMinute = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVoltageMinute = new TableInfo("voltage_minute", _columnsVoltageMinute, _foreignKeysVoltageMinute, _indicesVoltageMinute);
        final TableInfo _existingVoltageMinute = TableInfo.read(_db, "voltage_minute");
        if (! _infoVoltageMinute.equals(_existingVoltageMinute)) {
          return new RoomOpenHelper.ValidationResult(false, "voltage_minute(com.dorritro.lib.core.db.entity.VoltageMinuteEntity).\n"
                  + " Expected:\n" + _infoVoltageMinute + "\n"
                  + " Found:\n" + _existingVoltageMinute);
        }
        final HashMap<String, TableInfo.Column> _columnsVoltageHour = new HashMap<String, TableInfo.Column>(8);
        _columnsVoltageHour.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageHour.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageHour.put("sn", new TableInfo.Column("sn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageHour.put("vol", new TableInfo.Column("vol", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageHour.put("info", new TableInfo.Column("info", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageHour.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageHour.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageHour.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoltageHour = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVoltageHour = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVoltageHour = new TableInfo("voltage_hour", _columnsVoltageHour, _foreignKeysVoltageHour, _indicesVoltageHour);
        final TableInfo _existingVoltageHour = TableInfo.read(_db, "voltage_hour");
        if (! _infoVoltageHour.equals(_existingVoltageHour)) {
          return new RoomOpenHelper.ValidationResult(false, "voltage_hour(com.dorritro.lib.core.db.entity.VoltageHourEntity).\n"
                  + " Expected:\n" + _infoVoltageHour + "\n"
                  + " Found:\n" + _existingVoltageHour);
        }
        final HashMap<String, TableInfo.Column> _columnsVoltageDay = new HashMap<String, TableInfo.Column>(8);
        _columnsVoltageDay.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageDay.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageDay.put("sn", new TableInfo.Column("sn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageDay.put("vol", new TableInfo.Column("vol", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageDay.put("info", new TableInfo.Column("info", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageDay.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageDay.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoltageDay.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoltageDay = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVoltageDay = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVoltageDay = new TableInfo("voltage_day", _columnsVoltageDay, _foreignKeysVoltageDay, _indicesVoltageDay);
        final TableInfo _existingVoltageDay = TableInfo.read(_db, "voltage_day");
        if (! _infoVoltageDay.equals(_existingVoltageDay)) {
          return new RoomOpenHelper.ValidationResult(false, "voltage_day(com.dorritro.lib.core.db.entity.VoltageDayEntity).\n"
                  + " Expected:\n" + _infoVoltageDay + "\n"
                  + " Found:\n" + _existingVoltageDay);
        }
        // file: id plus five NOT NULL columns, as created.
        final HashMap<String, TableInfo.Column> _columnsFile = new HashMap<String, TableInfo.Column>(6);
        _columnsFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFile.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFile.put("md5", new TableInfo.Column("md5", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFile.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFile.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFile.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFile = new TableInfo("file", _columnsFile, _foreignKeysFile, _indicesFile);
        final TableInfo _existingFile = TableInfo.read(_db, "file");
        if (! _infoFile.equals(_existingFile)) {
          return new RoomOpenHelper.ValidationResult(false, "file(com.dorritro.lib.core.db.entity.FileEntity).\n"
                  + " Expected:\n" + _infoFile + "\n"
                  + " Found:\n" + _existingFile);
        }
        // bt_core is the last of the eight; a table added to the entities needs a block here as
        // well as a create statement, a drop, a place in the tracker and a delete in
        // clearAllTables.
        final HashMap<String, TableInfo.Column> _columnsBtCore = new HashMap<String, TableInfo.Column>(7);
        _columnsBtCore.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBtCore.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBtCore.put("fileId", new TableInfo.Column("fileId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBtCore.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBtCore.put("version", new TableInfo.Column("version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBtCore.put("md5", new TableInfo.Column("md5", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBtCore.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBtCore = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBtCore = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBtCore = new TableInfo("bt_core", _columnsBtCore, _foreignKeysBtCore, _indicesBtCore);
        final TableInfo _existingBtCore = TableInfo.read(_db, "bt_core");
        if (! _infoBtCore.equals(_existingBtCore)) {
          return new RoomOpenHelper.ValidationResult(false, "bt_core(com.dorritro.lib.core.db.entity.BTCoreEntity).\n"
                  + " Expected:\n" + _infoBtCore + "\n"
                  + " Found:\n" + _existingBtCore);
        }
        // Reached only when all eight tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c5b36878e8dcbb53da8860c1795620ed", "dd6fe728f182ec8d0d5b2fb8601aadff");
    // The SQLite helper is built from the builder's context and name (jumpsurge.db, set in
    // AppDatabase.getInstance) with the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The builder's factory makes the actual helper; the database file is not opened here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views. The eight names must match the created tables exactly; a
    // query observer is told of changes only to tables named here.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "report","monitor_report","voltage","voltage_minute","voltage_hour","voltage_day","file","bt_core");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, as Room does for the DAOs.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All eight deletes share one transaction: either every table is emptied or, if one fails,
      // none is.
      super.beginTransaction();
      // DELETE keeps the tables and room_master_table, and AUTOINCREMENT counters are not reset: a
      // table whose largest id was 57 gives its next row id 58 after clearing.
      _db.execSQL("DELETE FROM `report`");
      _db.execSQL("DELETE FROM `monitor_report`");
      _db.execSQL("DELETE FROM `voltage`");
      _db.execSQL("DELETE FROM `voltage_minute`");
      _db.execSQL("DELETE FROM `voltage_hour`");
      _db.execSQL("DELETE FROM `voltage_day`");
      _db.execSQL("DELETE FROM `file`");
      _db.execSQL("DELETE FROM `bt_core`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // In finally, so it runs even after a failed delete: the WAL checkpoint writes the log into
      // the database file, and VACUUM then shrinks it. VACUUM cannot run inside a transaction, so
      // it is skipped while a caller's outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // One entry per DAO, each from its implementation's own list, so Room can check that any
    // converter a DAO needs has been given to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ReportDao.class, ReportDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MonitorReportDao.class, MonitorReportDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VolDao.class, VolDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VolMinuteDao.class, VolMinuteDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VolHourDao.class, VolHourDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VolDayDao.class, VolDayDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FileDao.class, FileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BTCoreDao.class, BTCoreDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Fast path without the lock once the DAO exists. Otherwise the check is repeated under the
  // database's lock, so two threads arriving together build one ReportDao_Impl and both get it.
  @Override
  public ReportDao reportDao() {
    if (_reportDao != null) {
      return _reportDao;
    } else {
      synchronized(this) {
        if(_reportDao == null) {
          _reportDao = new ReportDao_Impl(this);
        }
        return _reportDao;
      }
    }
  }

  // Same once-only creation for MonitorReportDao; every getter here locks on the same object, so
  // building one DAO briefly holds up the first call of another.
  @Override
  public MonitorReportDao monitorReportDao() {
    if (_monitorReportDao != null) {
      return _monitorReportDao;
    } else {
      synchronized(this) {
        if(_monitorReportDao == null) {
          _monitorReportDao = new MonitorReportDao_Impl(this);
        }
        return _monitorReportDao;
      }
    }
  }

  // Once-only VolDao; repeated calls return the same instance for the life of this database
  // object.
  @Override
  public VolDao volDao() {
    if (_volDao != null) {
      return _volDao;
    } else {
      synchronized(this) {
        if(_volDao == null) {
          _volDao = new VolDao_Impl(this);
        }
        return _volDao;
      }
    }
  }

  // Once-only VolMinuteDao, built around this database instance.
  @Override
  public VolMinuteDao volMinuteDao() {
    if (_volMinuteDao != null) {
      return _volMinuteDao;
    } else {
      synchronized(this) {
        if(_volMinuteDao == null) {
          _volMinuteDao = new VolMinuteDao_Impl(this);
        }
        return _volMinuteDao;
      }
    }
  }

  // Once-only VolHourDao, same double check as reportDao.
  @Override
  public VolHourDao volHourDao() {
    if (_volHourDao != null) {
      return _volHourDao;
    } else {
      synchronized(this) {
        if(_volHourDao == null) {
          _volHourDao = new VolHourDao_Impl(this);
        }
        return _volHourDao;
      }
    }
  }

  // Once-only VolDayDao, same double check as reportDao.
  @Override
  public VolDayDao volDayDao() {
    if (_volDayDao != null) {
      return _volDayDao;
    } else {
      synchronized(this) {
        if(_volDayDao == null) {
          _volDayDao = new VolDayDao_Impl(this);
        }
        return _volDayDao;
      }
    }
  }

  // Once-only FileDao; a second database instance would get its own.
  @Override
  public FileDao fileDao() {
    if (_fileDao != null) {
      return _fileDao;
    } else {
      synchronized(this) {
        if(_fileDao == null) {
          _fileDao = new FileDao_Impl(this);
        }
        return _fileDao;
      }
    }
  }

  // Once-only BTCoreDao, the last of the eight getters.
  @Override
  public BTCoreDao btCoreDao() {
    if (_btCoreDao != null) {
      return _btCoreDao;
    } else {
      synchronized(this) {
        if(_btCoreDao == null) {
          _btCoreDao = new BTCoreDao_Impl(this);
        }
        return _btCoreDao;
      }
    }
  }
}
