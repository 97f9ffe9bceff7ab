/*
 * Represents one db_audio row. Room maps each annotated field to a column of that name. id is the
 * required primary key, the text fields may be null, and the two booleans are stored as INTEGER
 * NOT NULL. DAO_Impl reads and writes every field only through these getters and setters, so its
 * bind and cursor code depend on these accessor names.
 */
package com.pelvavel.clubmusic.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "db_audio")
public class DbAudio {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    String ID;
    @ColumnInfo(name = "title")
    String TITLE;
    @ColumnInfo(name = "thumb")
    String THUMB;
    /**
     * With no explicit name, the column takes the field name. Renaming this field renames the
     * column and breaks the SQL strings in DAO_Impl and the schema check in AppDatabase_Impl.
     */
    @ColumnInfo
    String url_stream;
    @ColumnInfo
    String url_offline;
    @ColumnInfo
    String url_vidoe;
    @ColumnInfo
    String gener_title;
    @ColumnInfo
    String artist_title;
    /**
     * Stored as plain text. The DAO sorts by string comparison, so the order is chronological only
     * if the stored strings sort that way.
     */
    @ColumnInfo
    String date;
    /**
     * Primitive booleans default to false, so a new DbAudio is stored with 0 in both flag columns
     * unless a setter changes them.
     */
    @ColumnInfo
    boolean is_favorite;
    @ColumnInfo
    boolean is_offline;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTITLE() {
        return TITLE;
    }

    public void setTITLE(String TITLE) {
        this.TITLE = TITLE;
    }

    public String getTHUMB() {
        return THUMB;
    }

    public void setTHUMB(String THUMB) {
        this.THUMB = THUMB;
    }

    public String getUrl_stream() {
        return url_stream;
    }

    public void setUrl_stream(String url_stream) {
        this.url_stream = url_stream;
    }

    public String getUrl_offline() {
        return url_offline;
    }

    public void setUrl_offline(String url_offline) {
        this.url_offline = url_offline;
    }

    public String getUrl_vidoe() {
        return url_vidoe;
    }

    public void setUrl_vidoe(String url_vidoe) {
        this.url_vidoe = url_vidoe;
    }

    public String getGener_title() {
        return gener_title;
    }

    public void setGener_title(String gener_title) {
        this.gener_title = gener_title;
    }

    public String getArtist_title() {
        return artist_title;
    }

    public void setArtist_title(String artist_title) {
        this.artist_title = artist_title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean isIs_offline() {
        return is_offline;
    }

    public void setIs_offline(boolean is_offline) {
        this.is_offline = is_offline;
    }
}
