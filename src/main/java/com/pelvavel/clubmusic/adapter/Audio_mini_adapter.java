/*
 * Shows a strip of audio items, each as a title and a Glide-loaded thumbnail, and DashboardAdapter
 * builds one for every category row. The adapter keeps the list and activity it is given. Tapping
 * a thumbnail hands that item to the host, first through SetStory and then through onSongClick, so
 * the activity must be a MainActivity or the cast throws.
 */
package com.pelvavel.clubmusic.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvavel.clubmusic.MainActivity;
import com.pelvavel.clubmusic.R;
import com.pelvavel.clubmusic.model.AudioItem;

import java.util.ArrayList;

public class Audio_mini_adapter extends RecyclerView.Adapter<Audio_mini_adapter.Audio_mini_Itme_Holder> {

    AppCompatActivity activity;
    ArrayList<AudioItem> list;

    public Audio_mini_adapter(AppCompatActivity activity, ArrayList<AudioItem> list) {
        this.activity = activity;
        this.list = list;
        // The list must be non-null from construction on, since its size is read for this log
        // before anything is bound.
        Log.e("mini_adapter",""+list.size());
    }

    // Creating Custom Holder
    public class Audio_mini_Itme_Holder extends RecyclerView.ViewHolder {
        protected TextView tv_audio_title;
        protected ImageView iv_audio_thumb;

        public Audio_mini_Itme_Holder(View view) {
            super(view);
            tv_audio_title = view.findViewById(R.id.tv_audio_mini);
            iv_audio_thumb = view.findViewById(R.id.iv_thumb);
        }
    }

    @Override
    public Audio_mini_adapter.Audio_mini_Itme_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itmView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_item_mini, null);
        return new Audio_mini_Itme_Holder(itmView);
    }

    @Override
    public void onBindViewHolder(final Audio_mini_Itme_Holder holder, int position) {
        final AudioItem itme = list.get(position);
        holder.tv_audio_title.setText(itme.getTitle());

        // Until the thumb URL loads, the placeholder drawable shows. centerCrop fills the view and
        // trims whatever overflows it.
        Glide.with(activity).load(itme.getThumb()).centerCrop().placeholder(R.drawable.ic_back_animated)
                .into(holder.iv_audio_thumb);

        // Only the thumbnail takes the tap, not the title. The item is final, so each listener
        // keeps the item of the row it was bound to, and rebinding a recycled holder replaces the
        // old listener.
        holder.iv_audio_thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("MINI", "Item Clicked" + itme.getTitle());
                ((MainActivity) activity).SetStory(itme);
                ((MainActivity) activity).onSongClick(itme);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The size is read from the passed list on each call, so the count follows that list as it
        // is now.
        return list.size();
    }
}
