/*
 * Shows the bottom-sheet player for the track in StorageUtil slot 0, with its thumbnail, a
 * scrolling title, a seek bar, elapsed and total time, and back, forward and play/pause buttons.
 * Everything it asks for goes to the hosting MainActivity: seeks, skips, play/pause and the
 * RECORD_AUDIO check. Updates come back two ways. MainActivity calls UpdateUI and
 * sendInternalBroadcast through the FragmentCommunication interface. A broadcast receiver, built
 * in onViewCreated and registered only between onResume and onPause, carries the time updates.
 */
package com.pelvavel.clubmusic.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelvavel.clubmusic.MainActivity;
import com.pelvavel.clubmusic.R;
import com.pelvavel.clubmusic.model.AudioItem;
import com.pelvavel.clubmusic.support.MediaPlayerService;
import com.pelvavel.clubmusic.support.StorageUtil;

import java.util.concurrent.TimeUnit;

public class BottomDialogFragment extends BottomSheetDialogFragment implements MainActivity.FragmentCommunication, View.OnClickListener {

    /**
     * Request code sent with the RECORD_AUDIO permission request; the result is delivered to the
     * activity, not to this fragment.
     */
    private static final int REQUEST_CODE = 101;
    String TAG = this.getClass().getSimpleName();
    /**
     * Read once from the arguments and used only to pick the first play/pause icon; later icon
     * changes come through UpdateUI.
     */
    private boolean isPlay;
    AppCompatSeekBar progressBar;
    /**
     * Built by setup() during onViewCreated, which runs before onResume registers it; onPause
     * unregisters it, so each registration has a matching unregistration.
     */
    BroadcastReceiver br_time;

    Button bt_play_pause;
    Button bt_skip;
    Button bt_skip_b;

    TextView tv_cur;
    TextView tv_tot;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The argument key is "isplay"; when it is absent the sheet starts showing the play
            // icon.
            isPlay = bundle.getBoolean("isplay", false);
        } else {
            isPlay = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_player_details, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StorageUtil storage = new StorageUtil(getContext());
        // With no stored item in slot 0, the thumbnail, title and button keep the layout defaults,
        // but the listeners are still attached.
        AudioItem item = storage.getAudioItem(0);
        ImageView iv_thumb_player = view.findViewById(R.id.iv_thumb_player);
        TextView tv_player_title = view.findViewById(R.id.tv_player_title);
        bt_play_pause = view.findViewById(R.id.bt_player_play_pause);
        bt_skip = view.findViewById(R.id.bt_player_forward);
        bt_skip_b = view.findViewById(R.id.bt_player_backward);
        tv_player_title.setHorizontallyScrolling(true);
        tv_player_title.setSelected(true);
        progressBar = view.findViewById(R.id.pr_playar);
        tv_cur = view.findViewById(R.id.tv_player_time_start);
        tv_tot = view.findViewById(R.id.tv_player_time_end);

        // The seek bar works on a 0–100 scale; sendInternalBroadcast writes values on this scale
        // and SeekTo receives them.
        progressBar.setMax(100);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // The fromUser check stops progress set by sendInternalBroadcast from being sent
                // back to the activity as a seek.
                if (fromUser) {
                    ((MainActivity) getActivity()).SeekTo(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        if (item != null) {
            Glide.with(getContext()).load(item.getThumb()).into(iv_thumb_player);
            tv_player_title.setText(item.getTitle());
            if (isPlay) {
                bt_play_pause.setBackground(getActivity().getDrawable(R.drawable.button_pause));
            } else {
                bt_play_pause.setBackground(getActivity().getDrawable(R.drawable.button_play));
            }
        }
        bt_play_pause.setOnClickListener(this);
        bt_skip_b.setOnClickListener(this);
        bt_skip.setOnClickListener(this);
        // The receiver has to exist before onResume registers it.
        setup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only broadcasts with this action reach the receiver, and only while the sheet is
        // resumed.
        getContext().registerReceiver(br_time, new IntentFilter("com.MediaPlayerService.ACTION_TIME"));

    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(br_time);
    }

    private void setup() {
        br_time = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both extras are in milliseconds; a missing extra counts as 0 and shows as
                // 00:00:00.
                long cur = intent.getLongExtra("cur", 0);
                long tot = intent.getLongExtra("tot", 0);
                long curSeconds = TimeUnit.MILLISECONDS.toSeconds(cur);
                long totSeconds = TimeUnit.MILLISECONDS.toSeconds(tot);
                // Hours, minutes and seconds come from whole seconds, e.g. cur = 3725000 ms gives
                // 3725 s, shown as 01:02:05.
                String current_s = String.format("%02d:%02d:%02d", curSeconds / 3600, (curSeconds % 3600) / 60, (curSeconds % 60));
                String duration_s = String.format("%02d:%02d:%02d", totSeconds / 3600, (totSeconds % 3600) / 60, (totSeconds % 60));
                // The two labels are set through the activity's UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_cur.setText(current_s);
                        tv_tot.setText(duration_s);
                    }
                });

            }
        };
    }

    public void setupeffect() {
        ((MainActivity) getActivity()).getMediaSessionID();
    }

    public void checkPermisiion() {
        // If RECORD_AUDIO is already granted, setupeffect runs at once; otherwise the activity
        // asks for it and no effect is set up here.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            setupeffect();
        } else {
            getActivity().requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE);
        }
    }

    @Override
    public void onDetach() {
        isPlay = false;
        super.onDetach();
    }


    @Override
    public void UpdateUI(MediaPlayerService.PlaybackStatus playback) {
        // Exceptions, such as a call made before the button is bound, are logged and dropped;
        // statuses other than PAUSED and PLAYING leave the icon as it is.
        try {
            if (playback == MediaPlayerService.PlaybackStatus.PAUSED) {
                bt_play_pause.setBackground(getActivity().getDrawable(R.drawable.button_play));
            } else if (playback == MediaPlayerService.PlaybackStatus.PLAYING) {
                bt_play_pause.setBackground(getActivity().getDrawable(R.drawable.button_pause));
            }
        } catch (Exception e) {
            Log.e(TAG, "UpdateUI: " + e.getMessage());
        }
    }

    @Override
    public void sendInternalBroadcast(int cur) {
        try {
            // Progress is dropped when it arrives before onViewCreated has bound the seek bar.
            if (progressBar != null) {
                progressBar.setProgress(cur);
            }
        } catch (Exception e) {
            Log.e(TAG, "UpdateUI: " + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // The play/pause button always sends "PAUSE" whatever is showing; the icon changes only
        // when the activity calls UpdateUI.
        switch (v.getId()) {
            case R.id.bt_player_backward:
                ((MainActivity) getActivity()).skip("left");
                break;
            case R.id.bt_player_forward:
                ((MainActivity) getActivity()).skip("right");
                break;
            case R.id.bt_player_play_pause:
                ((MainActivity) getActivity()).playAudio("PAUSE");
                break;
            default:
                break;
        }
    }
}
