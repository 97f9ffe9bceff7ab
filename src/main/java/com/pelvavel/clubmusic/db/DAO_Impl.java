/*
 * Implements DAO on a RoomDatabase. The constructor prepares one insertion adapter and one
 * reusable DELETE statement. Each method then opens its own transaction or cursor, runs its SQL,
 * and releases what it acquired in a finally block. insert binds the eleven DbAudio fields to
 * positional parameters in column order, and both readers map each cursor row back into a new
 * DbAudio through its setters. A column change therefore has to be made in bind, in both readers
 * and in AppDatabase_Impl's table definition together.
 */
package com.pelvavel.clubmusic.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class DAO_Impl implements DAO {
  private final RoomDatabase __db;

  /**
   * Compiles the INSERT OR IGNORE statement once per DAO; bind fills it again for each entity.
   */
  private final EntityInsertionAdapter<DbAudio> __insertionAdapterOfDbAudio;

  /**
   * Holds one compiled DELETE that is reused across calls. Every acquire must be paired with a
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbAudio = new EntityInsertionAdapter<DbAudio>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes a duplicate id a silent no-op: inserting a DbAudio whose id is already
        // stored leaves the old row untouched, including its is_favorite and is_offline values.
        // Through this DAO, a stored row can only change by deleting all rows and inserting again.
        return "INSERT OR IGNORE INTO `db_audio` (`id`,`title`,`thumb`,`url_stream`,`url_offline`,`url_vidoe`,`gener_title`,`artist_title`,`date`,`is_favorite`,`is_offline`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbAudio value) {
        // A null getter binds SQL NULL. A null id meets the NOT NULL primary key, and under OR
        // IGNORE SQLite skips that row instead of raising an error.
        if (value.getID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getID());
        }
        if (value.getTITLE() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTITLE());
        }
        if (value.getTHUMB() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTHUMB());
        }
        if (value.getUrl_stream() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl_stream());
        }
        if (value.getUrl_offline() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUrl_offline());
        }
        if (value.getUrl_vidoe() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUrl_vidoe());
        }
        if (value.getGener_title() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGener_title());
        }
        if (value.getArtist_title() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getArtist_title());
        }
        if (value.getDate() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDate());
        }
        final int _tmp;
        // Booleans are stored as INTEGER 1 or 0, which is what the is_favorite=1 filter in
        // getFavoriteRecord relies on.
        _tmp = value.isIs_favorite() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isIs_offline() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DB_AUDIO";
        return _query;
      }
    };
  }

  @Override
  public void insert(final DbAudio task) {
    // Fails fast when called from inside a suspending transaction, which this blocking method
    // cannot join.
    __db.assertNotSuspendingTransaction();
    // endTransaction in the finally block commits only if setTransactionSuccessful was reached. An
    // exception from the adapter therefore rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbAudio.insert(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released only after it ends, so the
    // shared compiled DELETE stays with this call until it finishes.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // With no WHERE clause, every row goes; on an empty table this deletes nothing and succeeds.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<DbAudio> getDatewisRecord() {
    final String _sql = "SELECT * from DB_AUDIO ORDER BY date ASC";
    // Zero bind arguments, because the query has no parameters. The statement comes from a shared
    // pool, and release in finally returns it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for no copied cursor, so rows are read in place and the cursor must stay open
    // until the loop ends. It is closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once by name before the loop. A missing column throws here
      // instead of yielding -1, so a schema mismatch fails before any field is read.
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTITLE = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfTHUMB = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "url_stream");
      final int _cursorIndexOfUrlOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "url_offline");
      final int _cursorIndexOfUrlVidoe = CursorUtil.getColumnIndexOrThrow(_cursor, "url_vidoe");
      final int _cursorIndexOfGenerTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "gener_title");
      final int _cursorIndexOfArtistTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "artist_title");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favorite");
      final int _cursorIndexOfIsOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "is_offline");
      // Presized from the row count. An empty table gives an empty list, never null.
      final List<DbAudio> _result = new ArrayList<DbAudio>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DbAudio _item;
        _item = new DbAudio();
        final String _tmpID;
        // getString returns null for SQL NULL, so nullable text columns come back as null fields.
        _tmpID = _cursor.getString(_cursorIndexOfID);
        _item.setID(_tmpID);
        final String _tmpTITLE;
        _tmpTITLE = _cursor.getString(_cursorIndexOfTITLE);
        _item.setTITLE(_tmpTITLE);
        final String _tmpTHUMB;
        _tmpTHUMB = _cursor.getString(_cursorIndexOfTHUMB);
        _item.setTHUMB(_tmpTHUMB);
        final String _tmpUrl_stream;
        _tmpUrl_stream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.setUrl_stream(_tmpUrl_stream);
        final String _tmpUrl_offline;
        _tmpUrl_offline = _cursor.getString(_cursorIndexOfUrlOffline);
        _item.setUrl_offline(_tmpUrl_offline);
        final String _tmpUrl_vidoe;
        _tmpUrl_vidoe = _cursor.getString(_cursorIndexOfUrlVidoe);
        _item.setUrl_vidoe(_tmpUrl_vidoe);
        final String _tmpGener_title;
        _tmpGener_title = _cursor.getString(_cursorIndexOfGenerTitle);
        _item.setGener_title(_tmpGener_title);
        final String _tmpArtist_title;
        _tmpArtist_title = _cursor.getString(_cursorIndexOfArtistTitle);
        _item.setArtist_title(_tmpArtist_title);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final boolean _tmpIs_favorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
        // Any nonzero stored value reads as true: 1 gives true and 0 gives false.
        _tmpIs_favorite = _tmp != 0;
        _item.setIs_favorite(_tmpIs_favorite);
        final boolean _tmpIs_offline;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsOffline);
        _tmpIs_offline = _tmp_1 != 0;
        _item.setIs_offline(_tmpIs_offline);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before its statement goes back to the pool. Both steps run even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DbAudio> getFavoriteRecord() {
    // Uses the same row mapping as getDatewisRecord but keeps only rows whose is_favorite is
    // exactly 1. bind always writes 1 for true, so every row inserted as a favourite matches.
    final String _sql = "SELECT * from DB_AUDIO Where is_favorite=1 ORDER BY date ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTITLE = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfTHUMB = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "url_stream");
      final int _cursorIndexOfUrlOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "url_offline");
      final int _cursorIndexOfUrlVidoe = CursorUtil.getColumnIndexOrThrow(_cursor, "url_vidoe");
      final int _cursorIndexOfGenerTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "gener_title");
      final int _cursorIndexOfArtistTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "artist_title");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favorite");
      final int _cursorIndexOfIsOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "is_offline");
      final List<DbAudio> _result = new ArrayList<DbAudio>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DbAudio _item;
        _item = new DbAudio();
        final String _tmpID;
        _tmpID = _cursor.getString(_cursorIndexOfID);
        _item.setID(_tmpID);
        final String _tmpTITLE;
        _tmpTITLE = _cursor.getString(_cursorIndexOfTITLE);
        _item.setTITLE(_tmpTITLE);
        final String _tmpTHUMB;
        _tmpTHUMB = _cursor.getString(_cursorIndexOfTHUMB);
        _item.setTHUMB(_tmpTHUMB);
        final String _tmpUrl_stream;
        _tmpUrl_stream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.setUrl_stream(_tmpUrl_stream);
        final String _tmpUrl_offline;
        _tmpUrl_offline = _cursor.getString(_cursorIndexOfUrlOffline);
        _item.setUrl_offline(_tmpUrl_offline);
        final String _tmpUrl_vidoe;
        _tmpUrl_vidoe = _cursor.getString(_cursorIndexOfUrlVidoe);
        _item.setUrl_vidoe(_tmpUrl_vidoe);
        final String _tmpGener_title;
        _tmpGener_title = _cursor.getString(_cursorIndexOfGenerTitle);
        _item.setGener_title(_tmpGener_title);
        final String _tmpArtist_title;
        _tmpArtist_title = _cursor.getString(_cursorIndexOfArtistTitle);
        _item.setArtist_title(_tmpArtist_title);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final boolean _tmpIs_favorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIs_favorite = _tmp != 0;
        _item.setIs_favorite(_tmpIs_favorite);
        final boolean _tmpIs_offline;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsOffline);
        _tmpIs_offline = _tmp_1 != 0;
        _item.setIs_offline(_tmpIs_offline);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
