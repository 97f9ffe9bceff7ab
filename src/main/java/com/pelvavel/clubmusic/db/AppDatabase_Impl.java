/*
 * Builds the Room database that holds the single db_audio table. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops, validates and opens the schema, then passes it to
 * the configured SQLite open-helper factory. When the database opens, the base class keeps the
 * live handle and the invalidation tracker is set up on db_audio, so observers learn of writes.
 * clearAllTables empties the table in a transaction and then compacts the file. getDao lazily
 * builds one DAO_Impl bound to this database, and every caller shares it.
 */
package com.pelvavel.clubmusic.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile, so the unlocked first read in getDao sees a fully built DAO_Impl that another thread
   * wrote.
   */
  private volatile DAO _dAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper checks the two hash strings against the value kept in room_master_table to
    // decide whether the file on disk matches this schema. The delegate methods below run as
    // callbacks during that open sequence.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The NOT NULL flags here must match the validation map below: id and the two flag columns
        // are required, and every other text column accepts null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `db_audio` (`id` TEXT NOT NULL, `title` TEXT, `thumb` TEXT, `url_stream` TEXT, `url_offline` TEXT, `url_vidoe` TEXT, `gener_title` TEXT, `artist_title` TEXT, `date` TEXT, `is_favorite` INTEGER NOT NULL, `is_offline` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash, so that a later open can tell whether the schema still
        // matches.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7ef9a509fb8af7279bee03c4342095f8')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only db_audio is dropped and room_master_table stays. Registered callbacks are then told
        // that a destructive migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `db_audio`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open database for the base class before the invalidation tracker is
        // initialised on it and before the user callbacks run.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsDbAudio = new HashMap<String, TableInfo.Column>(11);
        _columnsDbAudio.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbAudio.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbAudio.put("thumb", new TableInfo.Column("thumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbAudio.put("url_stream", new TableInfo.Column("url_stream", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbAudio.put("url_offline", new TableInfo.Column("url_offline", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbAudio.put("url_vidoe", new TableInfo.Column("url_vidoe", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbAudio.put("gener_title", new TableInfo.Column("gener_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbAudio.put("artist_title", new TableInfo.Column("artist_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbAudio.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbAudio.put("is_favorite", new TableInfo.Column("is_favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbAudio.put("is_offline", new TableInfo.Column("is_offline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbAudio = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbAudio = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbAudio = new TableInfo("db_audio", _columnsDbAudio, _foreignKeysDbAudio, _indicesDbAudio);
        final TableInfo _existingDbAudio = TableInfo.read(_db, "db_audio");
        if (! _infoDbAudio.equals(_existingDbAudio)) {
          return new RoomOpenHelper.ValidationResult(false, "db_audio(com.pelvavel.clubmusic.db.DbAudio).\n"
                  + " Expected:\n" + _infoDbAudio + "\n"
                  + " Found:\n" + _existingDbAudio);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7ef9a509fb8af7279bee03c4342095f8", "da83bb4f1a7a5cc3aa34c27a19d90686");
    // The helper opens the file named by configuration.name with the callback above, so creation,
    // validation and open hooks all run through it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so the tracker observes db_audio alone.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "db_audio");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the delete, the checkpoint and VACUUM all block
    // on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `db_audio`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes pending pages into the main file,
      // and VACUUM then shrinks that file. VACUUM cannot run inside a transaction, so it is
      // skipped while a caller's outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DAO getDao() {
    // Double-checked locking. The fast path skips the lock once the DAO exists, and the second
    // null check inside the lock stops two threads from each building a DAO_Impl.
    if (_dAO != null) {
      return _dAO;
    } else {
      synchronized(this) {
        if(_dAO == null) {
          _dAO = new DAO_Impl(this);
        }
        return _dAO;
      }
    }
  }
}
