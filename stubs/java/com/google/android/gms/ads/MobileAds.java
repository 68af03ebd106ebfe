/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt); written from the app's callers.
 * Nothing is fetched: initializing only calls the listener back on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    // No ad here plays sound
    public static void setAppVolume(float volume) {
    }
}
