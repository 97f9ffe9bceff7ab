package com.pelvavel.clubmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mancj.materialsearchbar.MaterialSearchBar;
import com.pelvavel.clubmusic.fragment.Dashboard;
import com.pelvavel.clubmusic.fragment.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.ClubMusicHost;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static EditText searchField(MainActivity activity) {
        MaterialSearchBar bar = activity.findViewById(R.id.searchBar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof EditText)
                return (EditText) bar.getChildAt(i);
        throw new AssertionError("no text field");
    }

    /**
     * Types the text, confirms it with the keyboard's search action and waits for the first
     * result row that shows it.
     */
    private static RecyclerView search(MainActivity activity, String text, String firstTitle) {
        EditText field = searchField(activity);
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ClubMusicHost.waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.rcy_dash);
            return activity.getVisibleFragment() instanceof SearchFragment && list.getChildCount() > 0
                    && DashboardTest.text(list.getChildAt(0), R.id.tv_audio_list_title).equals(firstTitle);
        });
        return activity.findViewById(R.id.rcy_dash);
    }

    private static void assertAllRows(RecyclerView list, int count, int id, String text) {
        assertEquals(count, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++)
            assertEquals(text, DashboardTest.text(list.getChildAt(i), id));
    }

    @Test
    public void searchShowsMatchingTracksAndASecondSearchRerunsInPlace() throws Exception {
        MainActivity activity = ClubMusicHost.launch();

        RecyclerView list = search(activity, "jazz", "Blue Hour Swing");
        assertAllRows(list, 6, R.id.tv_audio_list_type, "Jazz");
        Fragment shown = activity.getVisibleFragment();

        list = search(activity, "LUMEN", "Drift Lines");
        assertAllRows(list, 6, R.id.tv_audio_list_artist, "Lumen Field");
        assertEquals("01:02:05", DashboardTest.text(list.getChildAt(0), R.id.tv_audio_list_dur));
        assertSame(shown, activity.getVisibleFragment());
    }

    @Test
    public void searchAfterBackFromTheResultsShowsTheNewResults() throws Exception {
        MainActivity activity = ClubMusicHost.launch();
        search(activity, "jazz", "Blue Hour Swing");
        activity.onBackPressed();
        ClubMusicHost.waitFor(() -> activity.getVisibleFragment() instanceof Dashboard);

        RecyclerView list = search(activity, "techno", "Basement Pulse");

        assertAllRows(list, 6, R.id.tv_audio_list_type, "Techno");
    }

    @Test
    public void searchFromTheListSwapsTheListOut() throws Exception {
        MainActivity activity = ClubMusicHost.launch();
        DashboardTest.openMore(activity, " Popular ");
        Fragment listFragment = activity.getVisibleFragment();

        RecyclerView list = search(activity, "basswerk", "Basement Pulse");

        assertAllRows(list, 6, R.id.tv_audio_list_artist, "Basswerk");
        assertFalse(listFragment.isAdded());
    }

    @Test
    public void backButtonClosesTheSearch() throws Exception {
        MainActivity activity = ClubMusicHost.launch();
        EditText field = searchField(activity);
        field.requestFocus();
        field.setText("house");

        ((MaterialSearchBar) activity.findViewById(R.id.searchBar)).getChildAt(0).performClick();

        assertEquals("", field.getText().toString());
        assertFalse(field.hasFocus());
        assertTrue(activity.getVisibleFragment() instanceof Dashboard);
    }
}
