/*
 * Shows a paged list from the server, with the path and type taken from the fragment arguments, 20
 * items per request. The first page replaces the shimmer with a ListAdapter and adds a scroll
 * listener. Reaching the last fully visible row adds a {"title": "yes"} placeholder row and
 * fetches the next page. That response removes the placeholder and appends the new items.
 * isLoading and page hold the paging state that the callbacks share. page rises only on success,
 * so a failed request is retried at the same page number.
 */
package com.pelvavel.clubmusic.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvavel.clubmusic.R;
import com.pelvavel.clubmusic.adapter.ListAdapter;
import com.pelvavel.clubmusic.db.MusicApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ListFragment extends Fragment {

    /**
     * The "path" and "type" arguments, passed to getFromPath on every request.
     */
    String type, url;
    RecyclerView recyclerView;

    MusicApi api;
    JsonArray dataList;

    ListAdapter adapter;
    ShimmerFrameLayout mShimmerViewContainer;

    /**
     * Number of the next page to request; RefreshData increments it after each successful page.
     */
    int page = 1;
    /**
     * True from the moment loadMore is triggered until that page succeeds or fails; it blocks
     * further loadMore calls.
     */
    boolean isLoading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("path");
            type = bundle.getString("type");
            Log.e("URL:", url);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.rcy_dash);
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        initApi();
        reset();
        fetch();
        super.onViewCreated(view, savedInstanceState);
    }

    public void initApi() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(System.getProperty("clubmusic.api", MusicApi.BASE_URL)).addConverterFactory(GsonConverterFactory.create()).build();
        api = retrofit.create(MusicApi.class);
    }

    /**
     * Each new view starts the list over at page 1, so a fragment shown again loads afresh.
     */
    void reset() {
        page = 1;
        adapter = null;
        dataList = null;
        isLoading = false;
    }

    public void RefreshData(JsonArray array) {

        // No adapter yet means this is the first page: the list, adapter, layout manager and
        // scroll listener are created and the shimmer is hidden.
        if (adapter == null) {
            if (dataList == null) {
                dataList = new JsonArray();
            }
            for (int i = 0; i < array.size(); i++) {
                dataList.add(array.get(i).getAsJsonObject());
            }
            Log.e("New adapter size:", dataList.size() + " At page:" + page);
            adapter = new ListAdapter((AppCompatActivity) getActivity(), dataList);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            initScrollListener();
            mShimmerViewContainer.stopShimmerAnimation();
            mShimmerViewContainer.setVisibility(View.GONE);
        } else {
            // drop the loading placeholder added by loadMore()
            dataList.remove(dataList.size() - 1);
            for (int i = 0; i < array.size(); i++) {
                dataList.add(array.get(i).getAsJsonObject());
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    isLoading = false;
                }
            });
        }
        // Example: page 1 returns 20 rows and page becomes 2; scrolling to row 19 adds the
        // placeholder at index 20; page 2 removes it and appends 20 rows, making 40 rows with page
        // 3.
        page++;
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading) {
                    // Loading starts when the last fully visible position is the last index in
                    // dataList.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == dataList.size() - 1) {
                        loadMore();
                        // The flag is set at once, before the delayed placeholder is added, so
                        // scroll events in the next 200 ms do not start another load.
                        isLoading = true;
                    }
                }
            }
        });
    }

    private void loadMore() {
        // Posting the insert moves it out of the onScrolled callback, where RecyclerView rejects
        // adapter changes. The {"title": "yes"} row is the placeholder that RefreshData removes as
        // the last entry, so the page is fetched only once it is in.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                JsonObject object = new JsonObject();
                object.addProperty("title", "yes");
                dataList.add(object);
                adapter.notifyItemInserted(dataList.size() - 1);
                fetch();
            }
        }, 200);
    }

    public void fetch() {
        Call<JsonArray> call = request();
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                // An answer that comes after the fragment has left its activity is dropped.
                if (getActivity() == null)
                    return;
                JsonArray array = response.body();
                // A non-2xx status has no body and counts as a failure.
                if (array == null) {
                    // A non-2xx answer goes through the same failure path, with an HttpException
                    // built from the response.
                    onFailure(call, new HttpException(response));
                    return;
                }
                RefreshData(array);
            }

            /**
             * The first page stops the shimmer. A later page drops its placeholder and clears
             * isLoading, so the next scroll to the end asks for the same page again.
             */
            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                if (getActivity() == null)
                    return;
                Toast.makeText(getContext(), "Failed To Load", Toast.LENGTH_SHORT).show();
                if (adapter == null) {
                    mShimmerViewContainer.stopShimmerAnimation();
                    mShimmerViewContainer.setVisibility(View.GONE);
                } else {
                    // Once the placeholder is removed, the new size equals its old index, which is
                    // the position reported as removed.
                    dataList.remove(dataList.size() - 1);
                    adapter.notifyItemRemoved(dataList.size());
                    isLoading = false;
                }
            }
        });
    }

    Call<JsonArray> request() {
        // Asks for the current page with a page size of 20.
        return api.getFromPath(url, type, page, 20);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shimmer is restarted on each resume and stopped in onPause.
        mShimmerViewContainer.startShimmerAnimation();
    }

    @Override
    public void onPause() {
        mShimmerViewContainer.stopShimmerAnimation();
        super.onPause();
    }

}
