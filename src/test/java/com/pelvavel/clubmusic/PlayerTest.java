/*
 * Robolectric tests of playback, from tapping a dashboard track through MediaPlayerService to the
 * player sheet. ClubMusicHost.tap clicks a view, does the system's part of starting and binding
 * the service, and returns the service. The shadow MediaPlayer plays stream URLs from the local
 * MusicApiServer, and the first Popular track lasts 60 seconds. Idling the looper advances both
 * the fake clock and the service's one-second progress loop, so seek bars, times and completion
 * are checked by idling for set durations.
 */
package com.pelvavel.clubmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvavel.clubmusic.fragment.BottomDialogFragment;
import com.pelvavel.clubmusic.model.AudioItem;
import com.pelvavel.clubmusic.support.MediaPlayerService;
import com.pelvavel.clubmusic.support.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;

import host.ClubMusicHost;
import musicapi.MusicApiServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private static View stripItem(MainActivity activity, int index) {
        RecyclerView strip = DashboardTest.section(activity, " Popular ").findViewById(R.id.rcy_itm);
        // Index 0 is the first Popular track, "Warehouse Echo"; only rows already bound can be
        // found.
        return strip.getChildAt(index).findViewById(R.id.iv_thumb);
    }

    private static boolean shows(View button, int drawable) {
        // Compares the drawable resource the background was built from, which tells the play icon
        // from the pause icon.
        return shadowOf(button.getBackground()).getCreatedFromResId() == drawable;
    }

    private static void waitForState(MainActivity activity, String title, int drawable) {
        ClubMusicHost.waitFor(() -> DashboardTest.text(activity.getWindow().getDecorView(), R.id.tv_title_min).equals(title)
                && shows(activity.findViewById(R.id.bt_play_pause), drawable));
    }

    /**
     * Taps the first Popular thumbnail and does the phone's part of starting the service, then
     * waits until it plays.
     */
    private static MediaPlayerService play(MainActivity activity) {
        MediaPlayerService service = ClubMusicHost.tap(stripItem(activity, 0));
        // Running the pending tasks shows the spinner while the stream prepares.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_circular).getVisibility());
        waitForState(activity, "Warehouse Echo", R.drawable.button_pause);
        return service;
    }

    @Test
    public void tapOnTrackStreamsItAndASecondTapReplacesIt() throws Exception {
        MainActivity activity = ClubMusicHost.launch();

        MediaPlayerService service = play(activity);
        MediaPlayer player = service.getMediaPlayer();
        String base = System.getProperty("clubmusic.api");
        // The stream URL is the API base plus stream/<track id>.wav.
        assertEquals(DataSource.toDataSource(base + "stream/1009.wav"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_circular).getVisibility());

        stripItem(activity, 1).performClick();
        waitForState(activity, "Basement Pulse", R.drawable.button_pause);
        assertEquals(DataSource.toDataSource(base + "stream/1002.wav"), shadowOf(player).getDataSource());
        // The second tap reuses the running, bound service, so no new service start is recorded.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void miniPlayerButtonPausesAndResumes() throws Exception {
        MainActivity activity = ClubMusicHost.launch();
        MediaPlayer player = play(activity).getMediaPlayer();
        View button = activity.findViewById(R.id.bt_play_pause);
        // No tint may override the button's drawable.
        assertNull(button.getBackgroundTintList());

        button.performClick();
        assertTrue(shows(button, R.drawable.button_play));
        assertFalse(player.isPlaying());

        button.performClick();
        assertTrue(shows(button, R.drawable.button_pause));
        assertTrue(player.isPlaying());
    }

    private static View openSheet(MainActivity activity) {
        activity.findViewById(R.id.ll_mini_player).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BottomDialogFragment sheet = (BottomDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BottomDialogFragment.class.getSimpleName());
        return sheet.getView();
    }

    @Test
    public void progressReachesSeekBarsAndTheSheetsTimes() throws Exception {
        MainActivity activity = ClubMusicHost.launch();
        play(activity);
        View sheet = openSheet(activity);
        assertEquals("Warehouse Echo", DashboardTest.text(sheet, R.id.tv_player_title));
        assertTrue(shows(sheet.findViewById(R.id.bt_player_play_pause), R.drawable.button_pause));

        // Twelve seconds of a 60-second track is 12000*100/60000 = 20 percent. The assert allows
        // up to 24 for the time that passed before idling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));

        int progress = ((android.widget.SeekBar) activity.findViewById(R.id.sb_progress)).getProgress();
        assertTrue(progress >= 20 && progress < 25);
        assertEquals(progress, ((android.widget.SeekBar) sheet.findViewById(R.id.pr_playar)).getProgress());
        assertTrue(DashboardTest.text(sheet, R.id.tv_player_time_start).startsWith("00:00:1"));
        assertEquals("00:01:00", DashboardTest.text(sheet, R.id.tv_player_time_end));
    }

    private static void drag(View seekBar, float fraction) {
        // Maps the fraction onto the track between the paddings, so 0.5 lands in the middle: 30000
        // ms of 60000.
        float x = seekBar.getPaddingLeft() + fraction * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(View sheet, int button) {
        sheet.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void seekAndSkipMoveThePositionWithinTheTrack() throws Exception {
        MainActivity activity = ClubMusicHost.launch();
        MediaPlayer player = play(activity).getMediaPlayer();
        // Pausing first keeps the position from advancing between each seek and its assert.
        activity.findViewById(R.id.bt_play_pause).performClick();
        View sheet = openSheet(activity);
        View seekBar = sheet.findViewById(R.id.pr_playar);

        drag(seekBar, 0.5f);
        assertEquals(30000, player.getCurrentPosition());
        press(sheet, R.id.bt_player_forward);
        // Forward skips 10 seconds: 30000 becomes 40000.
        assertEquals(40000, player.getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of idling lets the progress broadcast bring the new time to the sheet.
        assertEquals("00:00:40", DashboardTest.text(sheet, R.id.tv_player_time_start));

        drag(seekBar, 0.95f);
        press(sheet, R.id.bt_player_forward);
        // Near the end, forward leaves the player at 56000 ms, still before the 60000 ms end.
        assertEquals(56000, player.getCurrentPosition());

        drag(seekBar, 0.05f);
        press(sheet, R.id.bt_player_backward);
        // Backward from about 3000 ms would pass the start; the player ends at 1 ms.
        assertEquals(1, player.getCurrentPosition());
    }

    @Test
    public void atTheTracksEndTheServiceStopsAndTheNextTapStartsItAnew() throws Exception {
        MainActivity activity = ClubMusicHost.launch();
        MediaPlayerService service = play(activity);

        // Sixty-one seconds passes the 60-second end, so onCompletion runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        assertTrue(shows(activity.findViewById(R.id.bt_play_pause), R.drawable.button_play));
        assertFalse(activity.serviceBound);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // A fresh tap returns a service, so playback can start again after the stop.
        assertNotNull(ClubMusicHost.tap(stripItem(activity, 1)));
    }

    @Test
    public void newActivityShowsTheRunningServicesTrackWithoutRestartingIt() throws Exception {
        MainActivity first = ClubMusicHost.launch();
        MediaPlayerService service = play(first);
        MediaPlayer player = service.getMediaPlayer();
        // Five seconds of playing gives a nonzero position to compare against later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int position = player.getCurrentPosition();

        // A second activity binds to the service that is already running and shows its current
        // track.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForState(second, "Warehouse Echo", R.drawable.button_pause);

        assertSame(player, service.getMediaPlayer());
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() >= position);
    }

    @Test
    public void afterTheAppIsRestoredTheMiniPlayerButtonPlaysTheStoredTrack() throws Exception {
        ActivityController<MainActivity> controller = ClubMusicHost.open(MusicApiServer.start());
        ClubMusicHost.waitForDashboard(controller.get());
        MediaPlayerService killed = play(controller.get());
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The system ends the app in the background, service and all, and restores the screen later.
        killed.onDestroy();
        // With no running services listed, the restored activity cannot find the old service.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(Collections.emptyList());
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals("Warehouse Echo", DashboardTest.text(restored.getWindow().getDecorView(), R.id.tv_title_min));

        // The play button starts a new service, which plays the track still stored at index 0.
        MediaPlayerService service = ClubMusicHost.tap(restored.findViewById(R.id.bt_play_pause));

        waitForState(restored, "Warehouse Echo", R.drawable.button_pause);
        assertTrue(service.getMediaPlayer().isPlaying());
    }

    @Test
    public void withoutNetworkATapOnlyShowsAToast() throws Exception {
        MainActivity activity = ClubMusicHost.launch();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null network makes isConnectedToNetwork false, so no service is started and the title
        // stays empty.
        shadowOf(manager).setActiveNetworkInfo(null);

        stripItem(activity, 0).performClick();

        assertEquals("Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_title_min)).getText().toString());
    }

    @Test
    public void storedTrackIsReadBackUntilTheListIsCleared() {
        Context context = RuntimeEnvironment.getApplication();
        AudioItem item = new AudioItem();
        item.setTitle("Kept");
        new StorageUtil(context).storeAudio(item);

        // A new instance reads the same preferences the first instance wrote.
        StorageUtil storage = new StorageUtil(context);
        assertEquals("Kept", storage.getAudioItem(0).getTitle());
        assertNull(storage.getAudioItem(1));

        storage.clearCachedAudioPlaylist();
        assertNull(new StorageUtil(context).getAudioItem(0));
    }
}
