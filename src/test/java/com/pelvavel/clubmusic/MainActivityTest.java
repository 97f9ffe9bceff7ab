/*
 * Robolectric tests of MainActivity's shell. At launch the dashboard fills the container, and the
 * mini player shows the track stored at index 0 of StorageUtil. After a recreate, only one
 * fragment view sits in the container. Back on the dashboard first warns with a toast and then
 * finishes. Nested scrolls of the dashboard list slide the mini player.
 */
package com.pelvavel.clubmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavel.clubmusic.fragment.Dashboard;
import com.pelvavel.clubmusic.model.AudioItem;
import com.pelvavel.clubmusic.support.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import host.ClubMusicHost;
import musicapi.MusicApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsDashboardAndStoredTrackInMiniPlayer() throws Exception {
        AudioItem stored = new AudioItem();
        stored.setTitle("Stored Song");
        // Stored before launch, so the activity finds the track when it starts.
        new StorageUtil(RuntimeEnvironment.getApplication()).storeAudio(stored);

        MainActivity activity = ClubMusicHost.launch();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Dashboard);
        assertTrue(activity.findViewById(R.id.ll_mini_player).isShown());
        assertTrue(activity.findViewById(R.id.searchBar).isShown());
        assertEquals("Stored Song", ((TextView) activity.findViewById(R.id.tv_title_min)).getText().toString());
    }

    @Test
    public void afterRotationOneDashboardShows() throws Exception {
        ActivityController<MainActivity> controller = ClubMusicHost.open(MusicApiServer.start());
        // recreate stands in for a rotation; a duplicated dashboard would appear as a second child
        // of the container.
        controller.recreate();

        ClubMusicHost.waitForDashboard(controller.get());
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void backOnDashboardAsksOnceThenCloses() throws Exception {
        MainActivity activity = ClubMusicHost.launch();

        activity.onBackPressed();
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void miniPlayerSlidesOutOnScrollDownAndBackOnScrollUp() throws Exception {
        MainActivity activity = ClubMusicHost.launch();
        RecyclerView list = activity.findViewById(R.id.rcy_dash);
        View miniPlayer = activity.findViewById(R.id.ll_mini_player);
        int[] consumed = new int[2];

        // The mini player only reacts once a vertical nested scroll has been started.
        assertTrue(list.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL));
        list.dispatchNestedPreScroll(0, 20, consumed, null);
        // A downward scroll of 20 px moves the mini player down by the same 20 px.
        assertEquals(20f, miniPlayer.getTranslationY(), 0f);
        list.dispatchNestedPreScroll(0, 5000, consumed, null);
        // A large scroll is clamped at the mini player's height, so it slides fully out and no
        // further.
        assertEquals(miniPlayer.getHeight(), miniPlayer.getTranslationY(), 0f);
        list.dispatchNestedPreScroll(0, -5000, consumed, null);
        // A large upward scroll brings it back to 0, not above.
        assertEquals(0f, miniPlayer.getTranslationY(), 0f);
    }
}
