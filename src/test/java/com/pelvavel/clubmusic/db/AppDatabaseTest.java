package com.pelvavel.clubmusic.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private static DbAudio record(String id, String title, String date, boolean favorite) {
        DbAudio audio = new DbAudio();
        audio.setID(id);
        audio.setTITLE(title);
        audio.setDate(date);
        audio.setIs_favorite(favorite);
        return audio;
    }

    @Test
    public void recordsComeByDateAndFavoritesAloneUntilDeleted() {
        AppDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().build();
        DAO dao = db.getDao();

        dao.insert(record("b", "Second", "2020-05-02", false));
        dao.insert(record("a", "First", "2020-05-01", true));
        dao.insert(record("c", "Third", "2020-05-03", false));
        dao.insert(record("a", "Repeat", "2019-01-01", false));

        List<DbAudio> byDate = dao.getDatewisRecord();
        assertEquals(3, byDate.size());
        assertEquals("First", byDate.get(0).getTITLE());
        assertEquals("Second", byDate.get(1).getTITLE());
        assertEquals("Third", byDate.get(2).getTITLE());
        assertTrue(byDate.get(0).isIs_favorite());

        List<DbAudio> favorites = dao.getFavoriteRecord();
        assertEquals(1, favorites.size());
        assertEquals("a", favorites.get(0).getID());

        dao.deleteAll();
        assertTrue(dao.getDatewisRecord().isEmpty());
        db.close();
    }
}
