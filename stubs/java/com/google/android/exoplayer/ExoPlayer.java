/*
 * Stand-in for ExoPlayer 1.x (only the 2.x line is served, with another API); written from the
 * app's callers. The playing is handed on to the host's android.media.MediaPlayer.
 */
package com.google.android.exoplayer;

import android.media.MediaPlayer;
import android.net.Uri;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ExoPlayer {
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    public static final class Factory {
        /**
         * The renderer count is ignored here; ExoPlayer 1.x sizes its renderer set by it, while
         * this stub plays through a single MediaPlayer.
         */
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer();
        }
    }

    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();
    private MediaPlayer mMediaPlayer;
    private boolean mPrepared;
    // Kept across prepare and stop, as in ExoPlayer: a new source starts by itself when true
    private boolean mPlayWhenReady;
    // Position asked for before the MediaPlayer is prepared
    private long mSeekMs;
    // Streams report their buffering; local files are whole from the start
    private int mBufferedPercentage;

    private ExoPlayer() {
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void prepare(MediaCodecAudioTrackRenderer... renderers) {
        stop();
        Uri uri = renderers[0].source.uri;
        mSeekMs = 0;
        mBufferedPercentage = uri.getScheme() != null && uri.getScheme().startsWith("http") ? 0 : 100;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mSeekMs > 0) mp.seekTo((int) mSeekMs);
            if (mPlayWhenReady) mp.start();
            notifyState(STATE_READY);
        });
        mMediaPlayer.setOnCompletionListener(mp -> notifyState(STATE_ENDED));
        mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> mBufferedPercentage = percent);
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            notifyError(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra));
            return true;
        });
        try {
            mMediaPlayer.setDataSource(renderers[0].source.dataSource.context, uri);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            notifyError(new ExoPlaybackException(e));
        }
    }

    public void seekTo(long positionMs) {
        if (mPrepared) mMediaPlayer.seekTo((int) positionMs);
        else mSeekMs = positionMs;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
        if (mPrepared) {
            if (playWhenReady) mMediaPlayer.start();
            else mMediaPlayer.pause();
            notifyState(STATE_READY);
        }
        for (Listener listener : mListeners) listener.onPlayWhenReadyCommitted();
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public long getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : mSeekMs;
    }

    public int getBufferedPercentage() {
        return mBufferedPercentage;
    }

    /**
     * Unlike ExoPlayer 1.x, stopping reports no idle state to listeners; this stub only ever
     * reports STATE_READY and STATE_ENDED, never preparing or buffering.
     */
    public void stop() {
        if (mMediaPlayer != null) mMediaPlayer.release();
        mMediaPlayer = null;
        mPrepared = false;
    }

    /**
     * Unlike ExoPlayer 1.x, a released player here can be prepared again, because release only
     * stops the MediaPlayer.
     */
    public void release() {
        stop();
    }

    private void notifyState(int state) {
        for (Listener listener : mListeners) listener.onPlayerStateChanged(mPlayWhenReady, state);
    }

    private void notifyError(ExoPlaybackException error) {
        for (Listener listener : mListeners) listener.onPlayerError(error);
    }
}
