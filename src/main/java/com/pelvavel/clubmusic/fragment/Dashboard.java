/*
 * Builds the home screen from two server lists, fetched together with Retrofit: "Popular" and "New
 * Release". Each answer is wrapped as a section object with a title, an id and its audio array,
 * and appended to dataList in the order the answers arrive. RefreshData then sets dataList under
 * "data" in dataAll, the object that DashboardAdapter displays. The first section creates the
 * adapter, and a later one only notifies it. A shimmer placeholder runs until the first section or
 * the first failure arrives. A separate routine can load a native ad into the ad card and bind its
 * headline, body, media and icon.
 */
package com.pelvavel.clubmusic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvavel.clubmusic.R;
import com.pelvavel.clubmusic.adapter.DashboardAdapter;
import com.pelvavel.clubmusic.db.MusicApi;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Dashboard extends Fragment {

    /**
     * Sections of the form {title, id, audio}, in arrival order, so Popular is not always first.
     */
    JsonArray dataList;
    /**
     * Wrapper handed to DashboardAdapter; its "data" member is reset to dataList on every refresh.
     */
    JsonObject dataAll;
    private MusicApi api;

    DashboardAdapter adapter;
    private ShimmerFrameLayout mShimmerViewContainer;
    private CardView cardView;

    String TAG = "DASHBOARD";
    RecyclerView recyclerView;
    /**
     * Most recent non-null native ad from loadAds.
     */
    UnifiedNativeAd nativeAd;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "onViewCreated");
        recyclerView = view.findViewById(R.id.rcy_dash);
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        cardView = view.findViewById(R.id.ad_container);
        initApi();
        CallDashBoardApi();
        super.onViewCreated(view, savedInstanceState);
    }

    public void initApi() {
        // A "clubmusic.api" system property, when set, replaces MusicApi.BASE_URL as the base
        // address.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(System.getProperty("clubmusic.api", MusicApi.BASE_URL)).addConverterFactory(GsonConverterFactory.create()).build();
        api = retrofit.create(MusicApi.class);
        // When the view already has an adapter, its item count is logged.
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null) {
                Log.e(TAG, "->" + recyclerView.getAdapter().getItemCount());
            }
        }

    }

    public void RefreshData() {
        //first time load
        if (dataAll == null) {
            dataAll = new JsonObject();
            dataAll.add("data", dataList);
        } else {
            dataAll.remove("data");
            dataAll.add("data", dataList);
        }
        // The first section creates the adapter and layout manager; the second only triggers
        // notifyDataSetChanged on the existing adapter.
        if (adapter == null) {
            adapter = new DashboardAdapter((AppCompatActivity) getActivity(), dataAll);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        // The shimmer is hidden as soon as the first section arrives; loadFailed hides it too.
        mShimmerViewContainer.stopShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        mShimmerViewContainer.startShimmerAnimation();
        Log.e(TAG, "RESUME");
    }

    @Override
    public void onPause() {
        mShimmerViewContainer.stopShimmerAnimation();
        super.onPause();
    }

    public void CallDashBoardApi() {
        Log.e(TAG, "CALL API");
        // Clearing the old sections makes a repeated call rebuild the list instead of adding
        // duplicates after the old ones.
        if (dataList != null && dataList.size() >= 1) {
            dataList = null;
        }
        // Both requests are enqueued at once, and each success appends its own section, so after
        // both succeed dataList holds two entries.
        Call<JsonArray> call0 = api.getPopular(1);
        call0.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                // On a non-2xx status body() is null, and the section fails like a lost request.
                JsonArray array = response.body();
                if (getActivity() == null || array == null) {
                    loadFailed();
                    return;
                }
                JsonObject object = new JsonObject();
                // The spaces are part of the displayed title; the id tells the sections apart.
                object.addProperty("title", " Popular ");
                object.addProperty("id", "popular");
                object.add("audio", array);
                if (dataList == null) {
                    dataList = new JsonArray();
                }
                dataList.add(object);
                Log.e(TAG, "Add popular, Now Size: "+dataList.size());
                RefreshData();

            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                loadFailed();
            }
        });
        Call<JsonArray> call1 = api.getNew(1);
        call1.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                JsonArray array = response.body();
                // Same guard as the Popular section: a detached fragment or a missing body goes to
                // loadFailed.
                if (getActivity() == null || array == null) {
                    loadFailed();
                    return;
                }
                JsonObject object = new JsonObject();
                object.addProperty("title", " New Release ");
                object.addProperty("id", "new");
                object.add("audio", array);
                if (dataList == null) {
                    dataList = new JsonArray();
                }
                dataList.add(object);
                Log.e(TAG, "Add new, Now Size: "+dataList.size());
                RefreshData();
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                loadFailed();
            }
        });
    }

    /**
     * Tells the user that a section failed and stops the shimmer. An answer that comes after the
     * fragment has left its activity is dropped.
     */
    private void loadFailed() {
        if (getActivity() == null)
            return;
        Toast.makeText(getContext(), "Failed To Load", Toast.LENGTH_SHORT).show();
        mShimmerViewContainer.stopShimmerAnimation();
        mShimmerViewContainer.setVisibility(View.GONE);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.e(TAG, "OnAttach");
    }


    //AD

    private void loadAds() {

        // The test device ids come from a string resource and are set globally for MobileAds
        // before the request.
        List<String> testDeviceIds = Arrays.asList(getContext().getString(R.string.testDevice));
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        Bundle extras = new Bundle();
        // This extra, passed through AdMobAdapter, limits ads to the "G" content rating.
        extras.putString("max_ad_content_rating", "G");
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), getString(R.string.nativeAds));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                if (unifiedNativeAd != null) {
                    nativeAd = unifiedNativeAd;
                }
                // Inflate a layout and add it to the parent ViewGroup.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ads_raw, null);
                // When the callback's ad is null, nativeAd keeps the previous ad, which is the one
                // bound here.
                populateNativeAdView(nativeAd, adView);
                cardView.removeAllViews();
                cardView.addView(adView);

            }
        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                try {
                    // The try block covers a failure that arrives after the fragment has left its
                    // activity.
                    Toast.makeText(getActivity().getApplicationContext(), "AD Failed To Load: " + String.valueOf(i), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }

                super.onAdFailedToLoad(i);
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    }

    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        // The asset views are registered on the ad view before setNativeAd, which comes last.
        adView.setIconView(adView.findViewById(R.id.adv_icon));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body_text));
        adView.setMediaView(adView.findViewById(R.id.ad_media_view));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());


        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // FIT_XY scaling applies only to image media; video content keeps the media view's
        // default.
        if (!nativeAd.getMediaContent().hasVideoContent()) {
            adView.getMediaView().setImageScaleType(ImageView.ScaleType.FIT_XY);
        }

        NativeAd.Image icon = nativeAd.getIcon();

        // INVISIBLE rather than GONE keeps the icon's space in the layout when the ad has no icon.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);

    }
}
