/*
 * Stand-in for ExoPlayer 1.x's DefaultUriDataSource; written from the app's callers.
 * It holds the context through which the MediaPlayer opens the Uri.
 */
package com.google.android.exoplayer.upstream;

import android.content.Context;

public class DefaultUriDataSource {
    public final Context context;

    public DefaultUriDataSource(Context context, String userAgent) {
        this.context = context;
    }
}
