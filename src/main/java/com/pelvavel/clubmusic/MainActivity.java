/*
 * Runs the main screen of the music app. A search bar switches the content between a dashboard
 * fragment and a search fragment, and a mini player bar drives MediaPlayerService through a bound
 * connection. Playback requests go through playAudio. It checks the network and stores the chosen
 * item. It then either starts and binds the service, or sends play/pause actions or a new-audio
 * broadcast. The service reports progress, metadata and state back through ServiceUpdateListener.
 * Those reports update the mini player and are passed on to an open bottom dialog. Most methods
 * check serviceBound and playerService before they touch the player.
 */
package com.pelvavel.clubmusic;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.mancj.materialsearchbar.MaterialSearchBar;
import com.pelvavel.clubmusic.fragment.BottomDialogFragment;
import com.pelvavel.clubmusic.fragment.Dashboard;
import com.pelvavel.clubmusic.fragment.SearchFragment;
import com.pelvavel.clubmusic.model.AudioItem;
import com.pelvavel.clubmusic.support.Helper;
import com.pelvavel.clubmusic.support.MediaPlayerService;
import com.pelvavel.clubmusic.support.StorageUtil;

import java.util.List;

public class MainActivity extends AppCompatActivity implements MaterialSearchBar.OnSearchActionListener, MediaPlayerService.ServiceUpdateListener {
    public static final String Broadcast_PLAY_NEW_AUDIO = "com.PlayNewAudio";
    public static String PROGRESS_ACTION = "Mainactivity.progress";
    /**
     * Static, so other classes can read it without a reference to the activity. PlayNewAudio sets
     * it true and stateUpdate sets it false.
     */
    public static boolean isLoading;
    TextView TITLE_MIN;
    SearchFragment fragment;
    LinearLayout ll_container;
    AppCompatSeekBar sb_progress;
    ImageView thumb_mini;
    String TAG = getClass().getSimpleName();
    private MediaPlayerService playerService;
    private MaterialSearchBar searchBar;
    private StorageUtil store;
    private AudioItem story;
    private Helper helper;
    /**
     * Set to the bottom dialog each time the mini player is clicked, and never cleared here. It
     * receives progress and state until another dialog replaces it.
     */
    FragmentCommunication fragmentCommunication;
    /**
     * Set by the first back press on the dashboard. Nothing resets it, so any later back press
     * finishes the activity.
     */
    private boolean exit = false;
    private ProgressBar prog_loading;
    private Button mButtonPlay;
    private LinearLayout ll_min_player;
    private boolean isPlaying = false;
    boolean serviceBound = false;
    /**
     * True only after playAudio has started and bound the service itself. In that case
     * onServiceConnected plays the stored item. A rebind to an already running service only
     * refreshes the UI.
     */
    public boolean fresh_bind = false;


    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            playerService = binder.getService();
            serviceBound = true;
            // The mini player shows whatever the service already holds before any new audio is
            // requested.
            UpdateUI(playerService.getActiveAudio(), playerService.isMediaPlay());
            Log.e(TAG, "Connect to service done. is Fresh Bind?:" + fresh_bind);
            if (fresh_bind) {
                PlayNewAudio();
                // Cleared after one use, so a later reconnect does not start the item again.
                fresh_bind = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes here. Methods that guard on serviceBound stop using the
            // service.
            serviceBound = false;

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        searchBar = findViewById(R.id.searchBar);
        ll_container = findViewById(R.id.fragment_container);
        searchBar.setOnSearchActionListener(this);
        searchBar.setCardViewElevation(10);

        mButtonPlay = findViewById(R.id.bt_play_pause);
        thumb_mini = findViewById(R.id.iv_thumb_min);
        TITLE_MIN = findViewById(R.id.tv_title_min);

        ll_min_player = findViewById(R.id.ll_mini_player);
        // The dialog gets "isplay" true only when a service exists and reports PLAYING.
        // Registering the dialog as fragmentCommunication routes later progress and state updates
        // to it.
        ll_min_player.setOnClickListener(view -> {
            BottomDialogFragment fragment = new BottomDialogFragment();
            Bundle args = new Bundle();
            if (playerService != null) {
                if (playerService.isMediaPlay() == MediaPlayerService.PlaybackStatus.PLAYING)
                    isPlaying = true;
                else
                    isPlaying = false;

            } else
                isPlaying = false;

            args.putBoolean("isplay", isPlaying);

            fragment.setArguments(args);
            fragmentCommunication = fragment;
            fragment.show(getSupportFragmentManager(), BottomDialogFragment.class.getSimpleName());


        });

        sb_progress = findViewById(R.id.sb_progress);
        prog_loading = findViewById(R.id.progress_circular);
        // Progress is handled in percent, which matches the divide by 100 in SeekTo.
        sb_progress.setMax(100);

        helper = new Helper(MainActivity.this);
        helper.initAds();


        mButtonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When bound, "PAUSE" toggles between play and pause. When not bound, it starts
                // the service and then plays the stored item.
                playAudio("PAUSE");

            }
        });


        // Loads the last stored item into the mini player. It binds only when the service is
        // already running.
        checkService();
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new Dashboard()).commit();
    }

    /**
     * Opening the screen never starts the service. It binds only to a running instance, with
     * fresh_bind false, so no new audio starts.
     */
    private void checkService() {
        loadDefault();
        Log.e(TAG, "Check Service");
        if (isMyServiceRunning(MediaPlayerService.class)) {
            Log.e(TAG, "Already Running");
            bindService(new Intent(this, MediaPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            fresh_bind = false;
        } else {
            Log.e(TAG, "Not running ");

        }

    }

    @Override
    public void onSearchStateChanged(boolean enabled) {

    }

    @Override
    public void onSearchConfirmed(CharSequence text) {


        String query = text.toString().trim();
        // One SearchFragment instance is reused, and its arguments are replaced on each search.
        if (fragment == null)
            fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("text", query.trim());
        fragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment curentfragment = getVisibleFragment();
        // From the dashboard, the search fragment replaces it on the back stack. If a
        // SearchFragment is already visible, that instance reruns the query with no transaction.
        // Any other visible fragment is removed and the search fragment is added in its place.
        if (curentfragment instanceof Dashboard)
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();


        else if (curentfragment instanceof SearchFragment) {
            fragment = (SearchFragment) curentfragment;
            fragment.searchAgain(query);
        } else {
            fragmentManager.beginTransaction().remove(curentfragment).commit();
            fragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit();


        }
        hideKeyboard(MainActivity.this);

    }

    @Override
    public void onButtonClicked(int buttonCode) {
        // The search bar's back arrow only closes the search.
        if (buttonCode == MaterialSearchBar.BUTTON_BACK) {
            searchBar.closeSearch();
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public void onSongClick(AudioItem story) {
        // The argument is not used. The item played is the one last passed to SetStory, which
        // playAudio writes to storage.
        playAudio(null);


    }

    @Override
    public void onProgressUpdate(final int progress) {

        // runOnUiThread lets this callback arrive on any thread while the views are changed on the
        // UI thread.
        if (sb_progress != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sb_progress.setProgress(progress);
                    if (fragmentCommunication != null) {
                        fragmentCommunication.sendInternalBroadcast(progress);
                    }
                }
            });

    }

    @Override
    public void onMetadataUpdate(AudioItem story) {
        // No state is passed here; UpdateUI reads the current state from playerService itself.
        UpdateUI(story, null);
    }

    @Override
    public void stateUpdate(MediaPlayerService.PlaybackStatus state) {
        // The open dialog gets the state first, then the mini player updates.
        if (fragmentCommunication != null)
            fragmentCommunication.UpdateUI(state);

        // Only PAUSED and PLAYING change the button icon. Any other state keeps the old icon, but
        // every state ends the loading spinner.
        if (state == MediaPlayerService.PlaybackStatus.PAUSED) {
            mButtonPlay.setBackground(getDrawable(R.drawable.button_play));

        } else if (state == MediaPlayerService.PlaybackStatus.PLAYING) {
            mButtonPlay.setBackground(getDrawable(R.drawable.button_pause));

        }
        isLoading = false;
        prog_loading.setVisibility(View.GONE);
        mButtonPlay.setVisibility(View.VISIBLE);

    }

    @Override
    public void stopService() {

        // Called by the service. It unbinds only if bound, and clears the flag in either case.
        if (serviceBound) {
            unbindService(serviceConnection);

        }
        serviceBound = false;

    }


    /**
     * The state parameter is not read; the current state comes from playerService. Each call also
     * registers this activity again as the service's static progress listener. A null item changes
     * nothing.
     */
    public void UpdateUI(AudioItem story, MediaPlayerService.PlaybackStatus state) {

        if (story != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    if (story != null) {
                        Glide.with(getApplicationContext()).load(story.getThumb()).into(thumb_mini);
                        TITLE_MIN.setText(story.getTitle());
                        MediaPlayerService.setOnProgressChangedListener(MainActivity.this);

                        // This needs playerService to be set. Both callers, onServiceConnected and
                        // onMetadataUpdate, run once the service is connected.
                        stateUpdate(playerService.isMediaPlay());
                    }
                }
            });
        }
    }

    /**
     * Matches by class name. On newer Android versions getRunningServices returns only the
     * caller's own services, which is enough when looking for the app's own service.
     */
    @SuppressWarnings("deprecation")
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * This only remembers the item; it reaches storage on the next playAudio call.
     */
    public void SetStory(AudioItem story) {
        this.story = story;
    }

    /**
     * Replaces the cached playlist with this single item, creating the store lazily. With no item
     * set, the previously stored item stays.
     */
    private void writeStory() {
        if (story != null) {
            if (store == null)
                store = new StorageUtil(this);
            store.clearCachedAudioPlaylist();
            store.storeAudio(story);

        }
    }


    public void playAudio(String media) {
        Log.e("Play Audio", "S Bound:" + serviceBound + ", media:" + media + " ");
        // With no network, nothing is stored or started.
        if (!helper.isConnectedToNetwork(this)) {
            Toast.makeText(this, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            return;
        }
        writeStory();
        // In this branch the media argument is ignored. fresh_bind makes onServiceConnected call
        // PlayNewAudio once the binding completes.
        if (!serviceBound) {
            Intent playerIntent = new Intent(this, MediaPlayerService.class);
            // From Android 8 onward a service started from the app must be started as a foreground
            // service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(playerIntent);
            } else {
                startService(playerIntent);
            }

            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            fresh_bind = true;
        } else {
            if (media == null)
                PlayNewAudio();
            else if (media.equalsIgnoreCase("PAUSE")) {

                Intent intent = new Intent(this, MediaPlayerService.class);
                // The action defaults to PLAY and switches to PAUSE only when the player is
                // PLAYING, so paused or stopped audio resumes.
                intent.setAction("com.MediaPlayerService.ACTION_PLAY");
                if (playerService.isMediaPlay() == MediaPlayerService.PlaybackStatus.PLAYING) {
                    intent.setAction("com.MediaPlayerService.ACTION_PAUSE");
                }
                playerService.SendAction(intent);

            } else {
                PlayNewAudio();
            }
        }
    }

    /**
     * Shows an ad, broadcasts the new-audio request, and puts the spinner in place of the play
     * button until stateUpdate reports back.
     */
    public void PlayNewAudio() {
        helper.ShowAds();

        Intent broadcastIntent = new Intent(Broadcast_PLAY_NEW_AUDIO);
        sendBroadcast(broadcastIntent);
        isLoading = true;
        prog_loading.setVisibility(View.VISIBLE);
        mButtonPlay.setVisibility(View.INVISIBLE);

    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the bound flag, which the recreated activity keeps only with its own connection.
        savedInstanceState.putBoolean("ServiceState", serviceBound);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The binding belongs to the activity that made it; this one counts as bound only once its
        // own connection is up.
        serviceBound = savedInstanceState.getBoolean("ServiceState") && playerService != null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        // Stores "YES" under Helper.AD_SHOW when the activity is destroyed.
        helper.getStorageUtil().SetKey(Helper.AD_SHOW, "YES");
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * BottomDialogFragment implements this, as the assignment in the mini player click handler
     * shows. MainActivity pushes playback state and progress percent through it.
     */
    public interface FragmentCommunication {
        void UpdateUI(MediaPlayerService.PlaybackStatus state);

        void sendInternalBroadcast(final int progress);

    }

    public int getMediaSessionID() {
        // Returns -1 when not bound.
        if (serviceBound) {
            return playerService.getSessionID();
        }
        return -1;
    }

    public void SeekTo(int progress) {
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (serviceBound && mediaPlayer != null) {
            // Converts the percent to milliseconds. For example, a 200000 ms track at progress 25
            // seeks to 50000.
            int pos = mediaPlayer.getDuration() * progress / 100;
            mediaPlayer.seekTo(pos);

        }
    }

    public void skip(String action) {
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (serviceBound && mediaPlayer != null) {
            int duration = mediaPlayer.getDuration();
            int pos;
            if (action.equalsIgnoreCase("left")) {
                // Seeks 10 seconds back or forward. Any action other than "left" goes forward.
                pos = mediaPlayer.getCurrentPosition() - 10000;
            } else {
                pos = mediaPlayer.getCurrentPosition() + 10000;
            }

            // Example: at 5000 ms, "left" gives -5000, which becomes 1. At 195000 of 200000,
            // forward gives 205000, which becomes 196000, 4 seconds before the end.
            if (pos <= 0)
                pos = 1;
            if (pos >= duration) {
                pos = duration - 4000;
            }

            // The seek runs only when the adjusted position lies within the track.
            if (pos >= 1 && pos < mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(pos);

            }


        }
    }

    /**
     * Returns null until the service has connected once.
     */
    public MediaPlayer getMediaPlayer() {
        if (playerService != null)
            return playerService.getMediaPlayer();
        else
            return null;
    }

    /**
     * Only the first call, while store is still null, reads item 0 into the mini player. Later
     * calls do nothing.
     */
    public void loadDefault() {
        if (store == null) {
            store = new StorageUtil(this);
            AudioItem story = store.getAudioItem(0);
            if (story != null) {
                Glide.with(getApplicationContext()).load(story.getThumb()).into(thumb_mini);
                TITLE_MIN.setText(story.getTitle());
            }
        }
    }

    /**
     * Returns the first visible fragment in the manager's list, or null when none is visible.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    @Override
    public void onBackPressed() {

        if (exit) {
            super.onBackPressed();
            finish();

        } else {
            Fragment fragment = getVisibleFragment();
            Log.e(TAG, fragment.getClass().getSimpleName());
            if (fragment instanceof Dashboard) {
                Toast.makeText(getApplicationContext(), "Press Back again to exit", Toast.LENGTH_SHORT).show();
                exit = true;
            } else {
                FragmentManager fm = getSupportFragmentManager();
                Log.e(TAG, "onBackPressed: " + fm.getBackStackEntryCount());
                // Instead of popping the back stack, this removes the visible fragment and adds a
                // new Dashboard in one transaction.
                if (fm.getBackStackEntryCount() >= 1) {
                    fm.beginTransaction().remove(fragment).add(R.id.fragment_container, new Dashboard()).commit();
                } else {
                    fm.beginTransaction().add(R.id.fragment_container, new Dashboard()).commit();
                }

            }
        }

    }

}
