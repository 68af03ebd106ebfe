/*
 * Shadows FirebaseAnalytics so tests can read back the screen names and events the app reports,
 * kept in two static lists in call order.
 */
package com.lordatra.musicnew;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Records what reaches Firebase Analytics, whose own SDK collects nothing under Robolectric. */
@Implements(FirebaseAnalytics.class)
public class RecordingAnalytics {
    /**
     * Static and not cleared in this class, so entries can build up across tests; last() reads
     * only the newest.
     */
    static final List<String> screens = new ArrayList<>();
    static final List<String> events = new ArrayList<>();

    /**
     * Records only the screen name; the activity and override arguments are ignored.
     */
    @Implementation
    protected void setCurrentScreen(Activity activity, String name, String override) {
        screens.add(name);
    }

    @Implementation
    protected void logEvent(String name, Bundle params) {
        // One string per event: name, song_id, song_url and song_from joined by spaces, as in
        // "share_song 3001 URL_EMPTY HOME". A missing key appears as "null".
        events.add(name + " " + params.getString("song_id") + " " + params.getString("song_url") + " " + params.getString("song_from"));
    }

    static String last(List<String> list) {
        // Throws IndexOutOfBoundsException on an empty list.
        return list.get(list.size() - 1);
    }
}
