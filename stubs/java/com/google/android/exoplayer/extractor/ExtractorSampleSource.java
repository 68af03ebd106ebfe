/*
 * Stand-in for ExoPlayer 1.x's ExtractorSampleSource; written from the app's callers.
 * It holds the Uri to play and the data source to open it through.
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public class ExtractorSampleSource {
    public final Uri uri;
    public final DefaultUriDataSource dataSource;

    public ExtractorSampleSource(Uri uri, DefaultUriDataSource dataSource, DefaultAllocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
    }
}
