/*
 * Stand-in for Google Mobile Ads' InitializationStatus; written from the app's callers,
 * which read nothing from it.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
