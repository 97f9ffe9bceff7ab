/*
 * Plain data holder for one track, filled by setters and read by getters. StorageUtil saves lists
 * of it as JSON through Gson, so these field names become the JSON keys.
 */
package com.pelvavel.clubmusic.model;

/**
 * One track: its id, title, stream url and thumbnail url.
 */
public class AudioItem {
    private String trackID;
    private String title;
    /**
     * MediaPlayerService hands this value to the player as its data source, so it must be a URL
     * the player can stream.
     */
    private String url_stream;
    private String thumb;

    public void setTrackID(String trackID) {
        this.trackID = trackID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl_stream() {
        return url_stream;
    }

    public void setUrl_stream(String url_stream) {
        this.url_stream = url_stream;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
