/*
 * Foreground service that streams one track at a time. The activity writes the track at index 0 of
 * StorageUtil and sends Broadcast_PLAY_NEW_AUDIO; the receiver rereads it, refreshes the
 * notification, and resets and prepares the single MediaPlayer asynchronously. onPrepared starts
 * playback and a main-thread loop that reports progress every second until a new track, completion
 * or destroy removes it. The status field follows the player through onPrepared, onCompletion and
 * SendAction.
 */
package com.pelvavel.clubmusic.support;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelvavel.clubmusic.MainActivity;
import com.pelvavel.clubmusic.R;
import com.pelvavel.clubmusic.model.AudioItem;

import java.io.IOException;

/**
 * Streams the track stored at index 0 of StorageUtil. The bound activity hears progress, track
 * and state through its ServiceUpdateListener; the player sheet hears the times through the
 * ACTION_TIME broadcast.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    public static final String ACTION_PLAY = "com.MediaPlayerService.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.MediaPlayerService.ACTION_PAUSE";
    public static final String ACTION_TIME = "com.MediaPlayerService.ACTION_TIME";
    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 101;

    public enum PlaybackStatus {
        PLAYING,
        PAUSED
    }

    public interface ServiceUpdateListener {
        void onProgressUpdate(int progress);

        void onMetadataUpdate(AudioItem story);

        void stateUpdate(PlaybackStatus state);

        void stopService();
    }

    /**
     * Static, so one listener serves the whole process: the last setter wins, and null means
     * nobody hears reports.
     */
    private static ServiceUpdateListener listener;

    private final IBinder binder = new LocalBinder();
    /**
     * Bound to the main looper, so the progress loop and the listener calls run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private AudioItem activeAudio;
    /**
     * Starts as PAUSED and becomes PLAYING only after onPrepared or ACTION_PLAY.
     */
    private PlaybackStatus status = PlaybackStatus.PAUSED;

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    public static void setOnProgressChangedListener(ServiceUpdateListener updateListener) {
        listener = updateListener;
    }

    private final BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The track is reread from storage on every broadcast. If nothing is stored, the
            // broadcast is ignored and the current track keeps playing.
            activeAudio = new StorageUtil(MediaPlayerService.this).getAudioItem(0);
            if (activeAudio == null)
                return;
            // The notification is updated before preparing, so it already carries the new title
            // while the stream buffers.
            showNotification();
            initMediaPlayer();
        }
    };

    // About once a second from prepare until reset, completion or destroy, playing or paused:
    // the position in percent, and the times in ms.
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // The percent is computed in long arithmetic: 12000 ms of 60000 gives 12000*100/60000
            // = 20.
            long cur = mediaPlayer.getCurrentPosition();
            long tot = mediaPlayer.getDuration();
            // A duration of zero or less skips the percent, which avoids dividing by zero, while
            // the time broadcast still goes out.
            if (listener != null && tot > 0)
                listener.onProgressUpdate((int) (cur * 100 / tot));
            Intent time = new Intent(ACTION_TIME);
            time.putExtra("cur", cur);
            time.putExtra("tot", tot);
            sendBroadcast(time);
            // The runnable reposts itself, so only removeCallbacks stops the loop.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Taken before any bound activity asks getActiveAudio.
        activeAudio = new StorageUtil(this).getAudioItem(0);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service.
        registerReceiver(playNewAudio, new IntentFilter(MainActivity.Broadcast_PLAY_NEW_AUDIO));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotification();
        // START_NOT_STICKY means the system does not recreate the service after killing it, so the
        // activity must start it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing id does not add a second one, so calling this on
            // every track is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.button_play)
                .setContentTitle(activeAudio != null ? activeAudio.getTitle() : getString(R.string.app_name))
                .build());
    }

    private void initMediaPlayer() {
        // The player is built once and reused for every later track.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        }
        // The old progress loop is stopped and the status set to PAUSED before reset, so no update
        // reports the old track while the new one prepares.
        handler.removeCallbacks(progress);
        status = PlaybackStatus.PAUSED;
        // reset returns the player to its idle state, which setDataSource requires even when a
        // track is playing.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(activeAudio.getUrl_stream());
            // prepareAsync returns at once; playback begins only in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e("MediaPlayerService", "setDataSource: " + e.getMessage());
            // A data-source error stops the whole service without telling the listener.
            stopSelf();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        status = PlaybackStatus.PLAYING;
        if (listener != null) {
            // The metadata is sent before the state, so the listener has the new track when it
            // switches its button to playing.
            listener.onMetadataUpdate(activeAudio);
            listener.stateUpdate(status);
        }
        handler.post(progress);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progress);
        status = PlaybackStatus.PAUSED;
        if (listener != null) {
            listener.stateUpdate(status);
            // stopService lets the activity unbind; PlayerTest expects serviceBound to be false
            // after the track ends.
            listener.stopService();
        }
        stopForeground(true);
        stopSelf();
    }

    /**
     * ACTION_PLAY resumes and ACTION_PAUSE pauses the track; either reports the new state.
     */
    public void SendAction(Intent intent) {
        // Without a player, no track has been prepared since create, so the action is ignored. An
        // unknown action still reports the current state.
        if (mediaPlayer == null)
            return;
        if (ACTION_PLAY.equals(intent.getAction())) {
            mediaPlayer.start();
            status = PlaybackStatus.PLAYING;
        } else if (ACTION_PAUSE.equals(intent.getAction())) {
            mediaPlayer.pause();
            status = PlaybackStatus.PAUSED;
        }
        if (listener != null)
            listener.stateUpdate(status);
    }

    public AudioItem getActiveAudio() {
        return activeAudio;
    }

    public PlaybackStatus isMediaPlay() {
        return status;
    }

    public int getSessionID() {
        // Returns 0 before any track has created the player or after onDestroy has released it.
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progress);
        unregisterReceiver(playNewAudio);
        // After release the field is set back to null, so getSessionID and SendAction treat the
        // player as absent.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopForeground(true);
    }
}
