/*
 * Turns taps on the playback notification's buttons into calls on PlayerService's static controls,
 * chosen by the intent's action string. After each command, and only while MainApplication reports
 * the activity as visible, it sends one of its two refresh broadcasts so the screen can update.
 * Changes to the playing state use the play/pause action, and track changes use the playback
 * action.
 */
package com.lordatra.musicnew.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordatra.musicnew.MainApplication;
import com.lordatra.musicnew.extras.NotificationHandler;
import com.lordatra.musicnew.services.PlayerService;

public class NotificationButtonsReceiver extends BroadcastReceiver {

    /**
     * Sent after next or previous changes the track.
     */
    public static final String BROADCAST_ACTION_REFRESH_REPRO = "com.lordatra.musicnew.action.UPDATE_REPRO";
    /**
     * Sent after close, play or pause; PlayerService also sends it when an audio focus change
     * pauses or resumes playback.
     */
    public static final String BROADCAST_ACTION_REFRESH_PLAY_PAUSE = "com.lordatra.musicnew.action.UPDATE_PLAY_PAUSE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions other than the five cases below match nothing and are ignored.
        switch (action) {
            case "com.lordatra.musicnew.notification.CLOSE":
                PlayerService.pause();
                // Marks the pause as the user's, so a later audio focus change in PlayerService
                // does not restart playback on its own.
                PlayerService.pausedByUser = true;
                NotificationHandler.delete();
                if (MainApplication.isActivityVisible())
                    context.sendBroadcast(new Intent(BROADCAST_ACTION_REFRESH_PLAY_PAUSE));
                break;
            case "com.lordatra.musicnew.notification.PLAY":
                PlayerService.playSong();
                if (MainApplication.isActivityVisible())
                    context.sendBroadcast(new Intent(BROADCAST_ACTION_REFRESH_PLAY_PAUSE));
                break;
            case "com.lordatra.musicnew.notification.PAUSE":
                PlayerService.pause();
                PlayerService.pausedByUser = true;
                if (MainApplication.isActivityVisible())
                    context.sendBroadcast(new Intent(BROADCAST_ACTION_REFRESH_PLAY_PAUSE));
                break;
            case "com.lordatra.musicnew.notification.NEXT":
                NotificationHandler.disableButtons();
                PlayerService.next();
                if (MainApplication.isActivityVisible())
                    context.sendBroadcast(new Intent(BROADCAST_ACTION_REFRESH_REPRO));
                break;
            case "com.lordatra.musicnew.notification.PREVIOUS":
                NotificationHandler.disableButtons();
                PlayerService.previous();
                if (MainApplication.isActivityVisible())
                    context.sendBroadcast(new Intent(BROADCAST_ACTION_REFRESH_REPRO));
                break;
        }
    }
}
