/*
 * Stand-in for Google Mobile Ads' AdListener; written from the app's callers.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
