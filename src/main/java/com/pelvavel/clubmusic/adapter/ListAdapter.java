/*
 * Lists audio entries from a JSON array, each row showing title, release date, formatted duration,
 * genre, uploader name and thumbnail. getItemViewType picks the kind of row for each entry: an
 * entry whose "title" is exactly "yes" becomes a loading row with a progress bar, and any other
 * becomes a full item row. onBindViewHolder then dispatches by holder class. Tapping an item row
 * builds an AudioItem from the same JSON object and passes it to the host MainActivity through
 * SetStory and then onSongClick.
 */
package com.pelvavel.clubmusic.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvavel.clubmusic.MainActivity;
import com.pelvavel.clubmusic.R;
import com.pelvavel.clubmusic.model.AudioItem;

public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    AppCompatActivity activity;
    JsonArray list;

    /**
     * Any view type other than this one inflates the loading layout. Here that is the 1 returned
     * for "yes" titles.
     */
    private final int VIEW_TYPE_ITEM = 0;

    /**
     * With no array set, getItemCount reports zero, so nothing is bound and the null activity is
     * never used.
     */
    public ListAdapter() {
    }

    public ListAdapter(AppCompatActivity activity, JsonArray list) {
        this.activity = activity;
        this.list = list;
    }

    // Creating Custom Holder
    public class Audio_List_item_holde extends RecyclerView.ViewHolder {
        protected LinearLayout ll_raw;
        protected TextView tv_audio_list_date;
        protected TextView tv_audio_list_art;
        protected TextView tv_audio_list_type;
        protected TextView tv_audio_list_dur;
        protected ImageView iv_audio_list_thumb;
        protected TextView tv_audio_list_title;

        public Audio_List_item_holde(View view) {
            super(view);
            tv_audio_list_art = view.findViewById(R.id.tv_audio_list_artist);
            tv_audio_list_date = view.findViewById(R.id.tv_audio_list_date);
            tv_audio_list_dur = view.findViewById(R.id.tv_audio_list_dur);
            tv_audio_list_title = view.findViewById(R.id.tv_audio_list_title);
            tv_audio_list_type = view.findViewById(R.id.tv_audio_list_type);
            iv_audio_list_thumb = view.findViewById(R.id.iv_audio_list_thumb);
            ll_raw = view.findViewById(R.id.ll_audio_list);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            //Inflating recycle view item layout
            View itmView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list_item, null);
            return new Audio_List_item_holde(itmView);
        }  else {
            //Inflating loading view holder
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(v1);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class decides the binding, not the position, so the binding always matches
        // what onCreateViewHolder built for that view type.
        if (holder instanceof Audio_List_item_holde) {
            //Populating data in recycle view item row
            populateItemRows((Audio_List_item_holde) holder, position);
        } else if (holder instanceof LoadingViewHolder) {
            //Binding the loading row
            showLoadingView((LoadingViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    //Getting view type from position that helps to decide which view type to bind on list
    @Override
    public int getItemViewType(int position) {
        // Every entry must be a JSON object with a string "title", loading markers included, or
        // this throws before any view is made. The match is case-sensitive, so "Yes" gives an item
        // row.
        JsonObject object = list.get(position).getAsJsonObject();
        String title = object.get("title").getAsString();
        return "yes".equals(title) ? 1 : VIEW_TYPE_ITEM;
    }


    //Binding data in recycle view item rows
    private void populateItemRows(Audio_List_item_holde holder, int position) {
        // Final, so the click listener builds its model from the entry this row was bound to.
        final JsonObject item = list.get(position).getAsJsonObject();
        holder.tv_audio_list_title.setText(item.get("title").getAsString());
        holder.tv_audio_list_date.setText(item.get("release_date").getAsString());

        // "duration" must be whole seconds held as a string. parseInt throws on anything else,
        // such as "12.5".
        int dr = Integer.parseInt(item.get("duration").getAsString());
        // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05.
        // Hours are not capped, so 90000 seconds shows as 25:00:00.
        int hours = dr / 3600;
        int minutes = dr % 3600 / 60;
        int seconds = dr % 60;

        String timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);

        holder.tv_audio_list_dur.setText(timeString);
        holder.tv_audio_list_type.setText(item.get("genre").getAsString());
        // The artist name comes from the nested "user" object, which must be present along with
        // its "username".
        JsonObject artObj = item.get("user").getAsJsonObject();
        holder.tv_audio_list_art.setText(artObj.get("username").getAsString());

        // fitCenter scales the whole thumbnail to fit inside the view without cropping, unlike the
        // centerCrop used in the mini strip.
        Glide.with(activity).load(item.get("thumb").getAsString()).fitCenter()
                .placeholder(R.drawable.ic_back_animated).into(holder.iv_audio_list_thumb);
        // The whole row layout takes the tap, not just the thumbnail as in the mini strip.
        holder.ll_raw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model is built only when the row is tapped, from the same four fields the
                // dashboard parses: id, thumb, title and stream_url.
                AudioItem mdl = new AudioItem();
                mdl.setTrackID(item.get("id").getAsString());
                mdl.setThumb(item.get("thumb").getAsString());
                mdl.setTitle(item.get("title").getAsString());
                mdl.setUrl_stream(item.get("stream_url").getAsString());
                ((MainActivity)activity).SetStory(mdl);
                ((MainActivity)activity).onSongClick(mdl);
            }
        });

    }

    /**
     * Nothing is set here, so a loading row looks just as its layout was inflated.
     */
    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }


}
