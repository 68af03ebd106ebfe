/*
 * Stand-in for ExoPlayer 1.x's MediaCodecAudioTrackRenderer; written from the app's callers.
 * It carries the source to ExoPlayer.prepare, where the MediaPlayer decodes and renders it.
 */
package com.google.android.exoplayer;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

public class MediaCodecAudioTrackRenderer {
    final ExtractorSampleSource source;

    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, MediaCodecSelector mediaCodecSelector) {
        this.source = source;
    }
}
