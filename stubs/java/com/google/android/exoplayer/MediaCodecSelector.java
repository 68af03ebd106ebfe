/*
 * Stand-in for ExoPlayer 1.x's MediaCodecSelector; written from the app's callers.
 * The MediaPlayer that plays picks its own codec.
 */
package com.google.android.exoplayer;

public final class MediaCodecSelector {
    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();

    private MediaCodecSelector() {
    }
}
