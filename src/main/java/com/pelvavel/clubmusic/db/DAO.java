/*
 * Declares the operations on db_audio: an insert that skips a row whose id already exists, a
 * delete of every row, and two reads sorted by the date column ascending.
 */
package com.pelvavel.clubmusic.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface DAO
{
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(DbAudio task);

    @Query("DELETE FROM DB_AUDIO")
    void deleteAll();

    /**
     * date is TEXT, so rows are ordered by string comparison, not by time.
     */
    @Query("SELECT * from DB_AUDIO ORDER BY date ASC")
    List<DbAudio> getDatewisRecord();

    @Query("SELECT * from DB_AUDIO Where is_favorite=1 ORDER BY date ASC")
    List<DbAudio> getFavoriteRecord();

}
