/*
 * Turns a JSON object into a list of categories, each a titled row with its own horizontal strip
 * of audio items. The object must hold a "data" array. Each entry carries "title", "id" and an
 * "audio" array whose objects give "id", "title", "stream_url" and "thumb". Binding a row parses
 * that entry's audio into AudioItem models, gives them to a fresh Audio_mini_adapter and wires the
 * row's more button. For the feed, popular and new ids, that button swaps a ListFragment into the
 * main container. The JSON is read again on every bind and count, and nothing is cached.
 */
package com.pelvavel.clubmusic.adapter;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvavel.clubmusic.MainActivity;
import com.pelvavel.clubmusic.R;
import com.pelvavel.clubmusic.fragment.ListFragment;
import com.pelvavel.clubmusic.model.AudioItem;

import java.util.ArrayList;

public class DashboardAdapter  extends RecyclerView.Adapter<DashboardAdapter.DashboardItemHolder>{

    AppCompatActivity activity;
    /**
     * Kept by reference and read on each call, so binding and getItemCount both follow the current
     * "data" array.
     */
    JsonObject AdapterData;

    public DashboardAdapter(AppCompatActivity activity, JsonObject list){
        this.activity = activity;
        this.AdapterData = list;
        // The constructor already needs "data" to exist and be an array, or this log line throws.
        Log.e("Dash_adapter", "->"+list.get("data").getAsJsonArray().size());
    }

    // Creating Custom Holder
    public class DashboardItemHolder extends RecyclerView.ViewHolder {
        protected TextView itemTitle;
        protected Button btnMore;
        protected RecyclerView recycler_view_list;

        public DashboardItemHolder(View view) {
            super(view);
            itemTitle = view.findViewById(R.id.tv_cat_title);
            recycler_view_list = view.findViewById(R.id.rcy_itm);
            btnMore = view.findViewById(R.id.tv_cat_more);
        }
    }

    @Override
    public DashboardItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itmView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_row, null);
        return new DashboardItemHolder(itmView);
    }

    @Override
    public void onBindViewHolder(DashboardItemHolder holder, int position) {
        Log.e("Dash_adapter", "-> position " + position);
        // Every key read below must be present, because Gson's get returns null for a missing key
        // and getAsString or getAsJsonArray on that null throws.
        final JsonObject dObj = AdapterData.get("data").getAsJsonArray().get(position).getAsJsonObject();
        if (dObj != null) {
            final String dTitle = dObj.get("title").getAsString();
            final String ID = dObj.get("id").getAsString();
            // A new list is built on each bind, so a recycled row never keeps the audio of the row
            // it showed before.
            ArrayList<AudioItem> list = new ArrayList<AudioItem>();
            JsonArray audioListItems = dObj.get("audio").getAsJsonArray();
            for (int itm=0;itm<audioListItems.size();itm++){
                JsonObject inObj =audioListItems.get(itm).getAsJsonObject();
                AudioItem mdl = new AudioItem();
                mdl.setTrackID(inObj.get("id").getAsString());
                mdl.setTitle(inObj.get("title").getAsString());
                mdl.setUrl_stream(inObj.get("stream_url").getAsString());
                mdl.setThumb(inObj.get("thumb").getAsString());
                list.add(mdl);
            }
            Log.e("Dash_adapter", "->"+AdapterData.get("data").getAsJsonArray().size());
            holder.itemTitle.setText(dTitle);
            holder.btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("Click", ""+ID);
                    // Matching ignores case and surrounding spaces, so " Popular " still opens the
                    // list, but the untrimmed ID goes into "type" as it is. Any other id only
                    // writes the log lines.
                    switch (ID.trim().toLowerCase()){
                        case "feed": case "popular": case "new":
                            Bundle params = new Bundle();
                            params.putString("path", "feed");
                            params.putString("type", ID);

                            ListFragment target =new ListFragment();
                            target.setArguments(params);

                            // The visible fragment's tag names the back-stack entry, so pressing
                            // back reverses this replace and shows that fragment again. The
                            // activity must be a MainActivity for the cast.
                            Fragment visibleFragment = ((MainActivity)activity).getVisibleFragment();

                            activity.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.fragment_container, target,
                                            target.getClass().getSimpleName())
                                    .addToBackStack(visibleFragment.getTag())
                                    .commit();
                            break;
                    }
                    Log.e("final", "here");

                }
            });
            // A new nested adapter and a new horizontal layout manager are set on each bind,
            // replacing whatever the recycled holder had before.
            Audio_mini_adapter adapter = new Audio_mini_adapter(activity,list);

            holder.recycler_view_list.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
            holder.recycler_view_list.setAdapter(adapter);
        } else
            Log.e("Dash_adapter", "-> null"+AdapterData.get("data").getAsJsonArray().size());

    }

    @Override
    public int getItemCount() {
        // The row count is the length of "data" as it is now, one row per category entry.
        return AdapterData.get("data").getAsJsonArray().size();
    }

}
