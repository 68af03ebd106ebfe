/*
 * Stand-in for Google Mobile Ads' InterstitialAd; written from the app's callers.
 * No network: a load completes on the main thread, and show() opens and at once closes the ad
 * through the listener, on the main thread, after the caller has run on.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;
    private boolean mLoading;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    // No unit is fetched from
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mLoading = true;
        mHandler.post(() -> {
            mLoading = false;
            mLoaded = true;
            mAdListener.onAdLoaded();
        });
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        mHandler.post(() -> {
            mAdListener.onAdOpened();
            mAdListener.onAdClosed();
        });
    }
}
