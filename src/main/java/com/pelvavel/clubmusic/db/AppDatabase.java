/*
 * Room database holding the DbAudio table, reached through getDao.
 */
package com.pelvavel.clubmusic.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {DbAudio.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {
    public abstract DAO getDao();
}
