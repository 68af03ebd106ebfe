/*
 * Stand-in for ExoPlayer 1.x's DefaultAllocator; written from the app's callers.
 * The MediaPlayer that plays allocates its own buffers.
 */
package com.google.android.exoplayer.upstream;

public class DefaultAllocator {
    public DefaultAllocator(int individualAllocationSize) {
    }
}
