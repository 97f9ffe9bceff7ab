/*
 * Persists a JSON list of AudioItem and free-form string keys in one private SharedPreferences
 * file. Every read parses the whole list again, and every store rewrites it. Separate instances in
 * the activity and the service therefore see the same data, because they open the same named
 * preferences.
 */
package com.pelvavel.clubmusic.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvavel.clubmusic.model.AudioItem;

import java.util.ArrayList;

/**
 * Keeps the cached audio playlist and small string keys in the app's SharedPreferences, so the
 * service reads what the activity wrote.
 */
public class StorageUtil {
    private static final String STORAGE = "com.pelvavel.clubmusic.STORAGE";
    private static final String AUDIO_LIST = "audioArrayList";

    private final SharedPreferences preferences;

    public StorageUtil(Context context) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    private ArrayList<AudioItem> loadAudio() {
        // A missing key gives an empty list rather than null, so callers never get a null list.
        String json = preferences.getString(AUDIO_LIST, null);
        if (json == null)
            return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<ArrayList<AudioItem>>() {
        }.getType());
    }

    /**
     * Adds the track at the end of the cached list.
     */
    public void storeAudio(AudioItem item) {
        // Appending keeps the first stored track at index 0 until the list is cleared; storing A
        // then B leaves getAudioItem(0) returning A.
        ArrayList<AudioItem> list = loadAudio();
        list.add(item);
        preferences.edit().putString(AUDIO_LIST, new Gson().toJson(list)).apply();
    }

    /**
     * Returns null when the list holds no track at that index.
     */
    public AudioItem getAudioItem(int index) {
        ArrayList<AudioItem> list = loadAudio();
        // Covers negative indexes and the empty list, so there is no exception on a bad index.
        if (index < 0 || index >= list.size())
            return null;
        return list.get(index);
    }

    public void clearCachedAudioPlaylist() {
        preferences.edit().remove(AUDIO_LIST).apply();
    }

    public void SetKey(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String GetKey(String key) {
        // Returns null for a key that was never set.
        return preferences.getString(key, null);
    }
}
