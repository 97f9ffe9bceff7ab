/*
 * Bundles a network check, a StorageUtil over the app's preferences and one interstitial ad.
 * initAds must run before ShowAds can show anything. ShowAds shows the ad only once it has
 * finished loading and the stored AD_SHOW key reads "YES". It then writes "NO", so the ad appears
 * at most once until something sets the key back to "YES".
 */
package com.pelvavel.clubmusic.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.pelvavel.clubmusic.R;

/**
 * Network check, stored keys and the interstitial ad shown before a new track.
 */
public class Helper {
    /**
     * "YES" lets ShowAds show the loaded ad once; it is then set to "NO".
     */
    public static final String AD_SHOW = "AD_SHOW";

    private final Context context;
    private final StorageUtil storageUtil;
    private InterstitialAd interstitialAd;

    public Helper(Context context) {
        this.context = context;
        this.storageUtil = new StorageUtil(context);
    }

    public StorageUtil getStorageUtil() {
        return storageUtil;
    }

    /**
     * Uses the deprecated NetworkInfo API; the context passed in is used instead of the one stored
     * in the field.
     */
    @SuppressWarnings("deprecation")
    public boolean isConnectedToNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network. PlayerTest sets it to null to get
        // the no-connection toast.
        return info != null && info.isConnected();
    }

    /**
     * Starts the ads SDK and loads an interstitial ad. Where none can load, nothing is shown.
     */
    public void initAds() {
        MobileAds.initialize(context);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitialAds));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void ShowAds() {
        // The interstitial is null until initAds runs. A key that was never set reads as null and
        // fails the "YES" check, so nothing shows.
        if (interstitialAd != null && interstitialAd.isLoaded() && "YES".equals(storageUtil.GetKey(AD_SHOW))) {
            interstitialAd.show();
            // Writing "NO" makes later calls do nothing, even though the loaded ad object is kept.
            storageUtil.SetKey(AD_SHOW, "NO");
        }
    }
}
