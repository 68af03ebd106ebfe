package com.lordatra.musicnew.extras;

/**
 * Interface to be implemented to deal with audio focus situations.
 * When the {@link AudioFocusHelper} detects a focus event, it will
 * notify the {@link MusicFocusable} instance using this interface.
 */
public interface MusicFocusable {
    /** Signals that audio focus was gained. */
    public void onGainedAudioFocus();

    /**
     * Signals that audio focus was lost. If canDuck is true, audio can continue in "ducked" mode
     * (low volume). Otherwise, all audio must stop.
     */
    public void onLostAudioFocus(boolean canDuck);
}
