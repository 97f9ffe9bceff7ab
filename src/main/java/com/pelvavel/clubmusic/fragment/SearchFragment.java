/*
 * Shows paged search results for a text argument. It gives ListFragment the "search" path and
 * builds each request from the current text and page. onCreate puts the path in before
 * ListFragment's own onCreate runs. onViewCreated reads the text before ListFragment sets up the
 * view. searchAgain lets a fragment that is already shown start over with new text, without being
 * replaced.
 */
package com.pelvavel.clubmusic.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;

import retrofit2.Call;

/**
 * The endless list of the tracks that match the "text" argument, 20 a page.
 */
public class SearchFragment extends ListFragment {

    String text;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The API path of these results, which ListFragment reads as its "path".
        getArguments().putString("path", "search");
        // The put comes before super.onCreate, so the path is already in the arguments when
        // ListFragment's onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // MainActivity shows the same fragment again with new arguments; ListFragment starts each
        // view over.
        text = getArguments().getString("text");
        // The text is set before super, so whatever ListFragment does while setting up the view
        // already sees the new argument.
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Starts over at page 1 with the new text and shows only its results.
     */
    public void searchAgain(String query) {
        text = query;
        // The old scroll listeners and adapter are dropped, so the previous text's rows and paging
        // stop before the shimmer shows and page 1 is fetched for the new query.
        reset();
        recyclerView.clearOnScrollListeners();
        recyclerView.setAdapter(null);
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmerAnimation();
        fetch();
    }

    @Override
    Call<JsonArray> request() {
        // The page number comes from ListFragment, and 20 is the page size; for example, page 2 of
        // "echo" asks for results 21 to 40.
        return api.getSearch(text, page, 20);
    }
}
