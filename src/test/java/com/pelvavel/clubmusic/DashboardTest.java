/*
 * Robolectric tests for the dashboard and its "more" list, run against a local MusicApiServer or
 * against addresses that fail. Helpers find a dashboard section row by its title, read TextViews
 * and open a list through the section's more link. The clubmusic.api system property, which
 * initApi reads, picks the server for each new API client. The tests cover the feed order, the
 * 20-row page, the loading row while paging, failure handling and the dashboard being rebuilt on
 * back.
 */
package com.pelvavel.clubmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvavel.clubmusic.fragment.Dashboard;
import com.pelvavel.clubmusic.fragment.ListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.ClubMusicHost;
import musicapi.MusicApiServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Only looks at rows currently attached to the RecyclerView, so a section scrolled off screen
     * counts as missing.
     */
    static View section(MainActivity activity, String title) {
        RecyclerView rows = activity.findViewById(R.id.rcy_dash);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_cat_title)).getText().toString().equals(title))
                return row;
        }
        throw new AssertionError("no section " + title);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static RecyclerView openMore(MainActivity activity, String section) {
        section(activity, section).findViewById(R.id.tv_cat_more).performClick();
        // Waits for both the ListFragment and its rows. The list is found by the same rcy_dash id,
        // so the fragment check alone could still match the dashboard's rows.
        ClubMusicHost.waitFor(() -> activity.getVisibleFragment() instanceof ListFragment
                && ((RecyclerView) activity.findViewById(R.id.rcy_dash)).getChildCount() > 0);
        return activity.findViewById(R.id.rcy_dash);
    }

    private static void assertStrip(MainActivity activity, String section, String... titles) {
        RecyclerView strip = section(activity, section).findViewById(R.id.rcy_itm);
        // Each strip holds 10 tracks, but only the first titles.length children are checked by
        // title.
        assertEquals(10, strip.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], text(strip.getChildAt(i), R.id.tv_audio_mini));
    }

    @Test
    public void dashboardShowsPopularByPlaysAndNewByDate() throws Exception {
        MainActivity activity = ClubMusicHost.launch();

        // The section titles include surrounding spaces exactly as the dashboard shows them.
        assertStrip(activity, " Popular ", "Warehouse Echo", "Basement Pulse", "Floor Filler");
        assertStrip(activity, " New Release ", "Disco Ferry", "Saxophone Streets", "Warehouse Echo");
        assertEquals(View.GONE, activity.findViewById(R.id.shimmer_view_container).getVisibility());
    }

    @Test
    public void moreOpensTwentyTracksOfTheFeed() throws Exception {
        MainActivity activity = ClubMusicHost.launch();

        RecyclerView list = openMore(activity, " Popular ");

        // 20 rows make one full page of the feed.
        assertEquals(20, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Warehouse Echo", text(first, R.id.tv_audio_list_title));
        assertEquals("Basswerk", text(first, R.id.tv_audio_list_artist));
        assertEquals("2021-08-21", text(first, R.id.tv_audio_list_date));
        // Durations are shown as hh:mm:ss, so 421 seconds reads 00:07:01.
        assertEquals("00:07:01", text(first, R.id.tv_audio_list_dur));
        assertEquals("Techno", text(first, R.id.tv_audio_list_type));
    }

    @Test
    public void scrollingToTheEndShowsLoadingRowThenAppendsNextPage() throws Exception {
        ActivityController<MainActivity> controller = ClubMusicHost.open(MusicApiServer.start());
        MainActivity activity = controller.get();
        ClubMusicHost.waitForDashboard(activity);
        RecyclerView list = openMore(activity, " New Release ");

        List<Integer> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // Records the view type of the first row of each insertion, to show what the
                // scroll added first.
                inserted.add(list.getAdapter().getItemViewType(start));
            }
        });

        list.scrollToPosition(19);
        // The next page takes the count from 20 to 24. Exactly one insertion is seen, and it began
        // with view type 1, the loading row. Row 23 ends up an ordinary type 0 track row.
        ClubMusicHost.waitFor(() -> list.getAdapter().getItemCount() == 24);
        assertEquals(Collections.singletonList(1), inserted);
        assertEquals(0, list.getAdapter().getItemViewType(23));

        // The app is closed while the next page is on its way: its answer finds the list gone.
        list.scrollToPosition(23);
        // Runs main-looper tasks one at a time until the count changes, which means the next page
        // request has been sent, with at most 100 tries.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 24; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        // The activity is torn down while that request is still out.
        controller.pause().stop().destroy();
        // Gives the late answer half a second of real and looper time to arrive; the test passes
        // if handling it after destroy throws nothing.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * A base URL where nothing listens, so every request fails.
     */
    static String unreachable() throws IOException {
        // Port 0 picks a free port, and closing the socket leaves nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    private static boolean loadingStopped(MainActivity activity) {
        // Both the stopped shimmer and the failure toast are required, so a shimmer hidden for
        // another reason does not count.
        return activity.findViewById(R.id.shimmer_view_container).getVisibility() == View.GONE
                && "Failed To Load".equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dashboardThatCannotLoadStopsLoadingAndSaysSo() throws Exception {
        MainActivity offline = ClubMusicHost.open(unreachable()).get();
        ClubMusicHost.waitFor(() -> loadingStopped(offline));
        assertEquals(0, ((RecyclerView) offline.findViewById(R.id.rcy_dash)).getChildCount());

        // Clearing the toasts keeps the second check from passing on the first activity's toast.
        ShadowToast.reset();
        // The same checks against a server that is running, but with an extra "missing/" path in
        // the base URL.
        MainActivity refused = ClubMusicHost.open(MusicApiServer.start() + "missing/").get();
        ClubMusicHost.waitFor(() -> loadingStopped(refused));
        assertEquals(0, ((RecyclerView) refused.findViewById(R.id.rcy_dash)).getChildCount());
    }

    @Test
    public void listThatCannotLoadStopsLoadingAndScrollingAsksForThePageAgain() throws Exception {
        MainActivity activity = ClubMusicHost.launch();
        // The property changes after the dashboard has loaded, so only the list opened next uses
        // the failing base.
        System.setProperty("clubmusic.api", MusicApiServer.start() + "missing/");
        section(activity, " Popular ").findViewById(R.id.tv_cat_more).performClick();
        ClubMusicHost.waitFor(() -> activity.getVisibleFragment() instanceof ListFragment && loadingStopped(activity));
        activity.onBackPressed();

        System.setProperty("clubmusic.api", MusicApiServer.start());
        ClubMusicHost.waitForDashboard(activity);
        RecyclerView list = openMore(activity, " New Release ");
        ListFragment fragment = (ListFragment) activity.getVisibleFragment();
        System.setProperty("clubmusic.api", unreachable());
        // initApi rebuilds the client from the property, so the next page request goes to the
        // unreachable address.
        fragment.initApi();
        ShadowToast.reset();
        list.scrollToPosition(19);
        // After the failure, the count is back to 20 and the shimmer is hidden with the toast.
        ClubMusicHost.waitFor(() -> loadingStopped(activity) && list.getAdapter().getItemCount() == 20);

        System.setProperty("clubmusic.api", MusicApiServer.start());
        fragment.initApi();
        // Scrolling up and down again fires the scroll listener once more, proving the failed page
        // is requested anew and arrives as 24 rows.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.scrollToPosition(19);
        ClubMusicHost.waitFor(() -> list.getAdapter().getItemCount() == 24);
    }

    @Test
    public void backFromTheListBringsAFreshDashboard() throws Exception {
        MainActivity activity = ClubMusicHost.launch();
        Fragment first = activity.getVisibleFragment();
        openMore(activity, " Popular ");
        Fragment list = activity.getVisibleFragment();

        activity.onBackPressed();
        ClubMusicHost.waitForDashboard(activity);

        Fragment shown = activity.getVisibleFragment();
        assertTrue(shown instanceof Dashboard);
        // Back builds a new Dashboard rather than reshowing the first one, and the list fragment
        // is removed.
        assertNotSame(first, shown);
        assertFalse(list.isAdded());
    }
}
