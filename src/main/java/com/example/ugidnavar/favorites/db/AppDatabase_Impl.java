/*
 * Implements the abstract database with one contacts table. createOpenHelper wraps a
 * RoomOpenHelper delegate in a SupportSQLiteOpenHelper made by the configured factory. The
 * delegate's hooks create, drop, validate and open that table, and forward those events to any
 * registered callbacks. An invalidation tracker watches the same table. contactDao lazily creates
 * one DAO bound to this database and hands back that instance on later calls.
 */
package com.example.ugidnavar.favorites.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that the unlocked read in contactDao sees a fully constructed DAO once another
  // thread has published it.
  private volatile ContactDao _contactDao;

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
    // Schema version 3 is declared here. The CREATE TABLE in createAllTables and the expected
    // columns in onValidateSchema must describe the same layout.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // contact_id is the primary key, so two rows can never share an id. The four text columns
        // accept NULL, and phone_priority does not. The column order matches the bind positions
        // used in the DAO.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `myfavcontactstable` (`contact_id` INTEGER NOT NULL, `name` TEXT, `phone_number` TEXT, `phone_email` TEXT, `whatsapp_number` TEXT, `phone_priority` INTEGER NOT NULL, PRIMARY KEY(`contact_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity hash stored in row 42 must equal the first hash passed to the
        // RoomOpenHelper constructor below. Room compares the two when the file is opened.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2b10319ddfc437de9ed2698c1028fcda')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The table is dropped first, then each entry of mCallbacks, if set, receives the database.
        _db.execSQL("DROP TABLE IF EXISTS `myfavcontactstable`");
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the invalidation tracker and the mCallbacks entries run, so
        // they see it already set.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Runs before any migration steps and removes Room's full-text sync triggers from the
        // database.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Initial capacity 6 matches the six columns of the table.
        final HashMap<String, TableInfo.Column> _columnsMyfavcontactstable = new HashMap<String, TableInfo.Column>(6);
        // Arguments are column name, SQL type, not-null flag, primary-key position and default
        // value. contact_id is the only column with a key position, 1. The others use 0.
        _columnsMyfavcontactstable.put("contact_id", new TableInfo.Column("contact_id", "INTEGER", true, 1, null, 1));
        _columnsMyfavcontactstable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsMyfavcontactstable.put("phone_number", new TableInfo.Column("phone_number", "TEXT", false, 0, null, 1));
        _columnsMyfavcontactstable.put("phone_email", new TableInfo.Column("phone_email", "TEXT", false, 0, null, 1));
        _columnsMyfavcontactstable.put("whatsapp_number", new TableInfo.Column("whatsapp_number", "TEXT", false, 0, null, 1));
        _columnsMyfavcontactstable.put("phone_priority", new TableInfo.Column("phone_priority", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyfavcontactstable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyfavcontactstable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyfavcontactstable = new TableInfo("myfavcontactstable", _columnsMyfavcontactstable, _foreignKeysMyfavcontactstable, _indicesMyfavcontactstable);
        // Reads the table layout actually present in the file and compares it with the expected
        // one. On a mismatch, the failed result carries both descriptions, and Room refuses to
        // open the database.
        final TableInfo _existingMyfavcontactstable = TableInfo.read(_db, "myfavcontactstable");
        if (! _infoMyfavcontactstable.equals(_existingMyfavcontactstable)) {
          return new RoomOpenHelper.ValidationResult(false, "myfavcontactstable(com.example.ugidnavar.favorites.db.DBContact).\n"
                  + " Expected:\n" + _infoMyfavcontactstable + "\n"
                  + " Found:\n" + _existingMyfavcontactstable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2b10319ddfc437de9ed2698c1028fcda", "e42281ffb4c86fd8c86d4fe67717a35d");
    // The SQLite configuration carries the file name and uses the RoomOpenHelper as its callback.
    // The create, upgrade and open events of the real helper therefore reach the delegate above.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openHelper);
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only myfavcontactstable is observed. The empty maps mean there are no shadow tables and no
    // views to resolve.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "myfavcontactstable");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `myfavcontactstable`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete transaction ends, a full WAL checkpoint runs and its cursor is closed at
      // once. VACUUM runs only when no outer transaction is still open, because SQLite rejects
      // VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ContactDao contactDao() {
    // Fast path without locking. The synchronized block repeats the null check, so two racing
    // threads still create only one ContactDaoImpl.
    if (_contactDao != null) {
      return _contactDao;
    } else {
      synchronized(this) {
        if(_contactDao == null) {
          _contactDao = new ContactDaoImpl(this);
        }
        return _contactDao;
      }
    }
  }
}
