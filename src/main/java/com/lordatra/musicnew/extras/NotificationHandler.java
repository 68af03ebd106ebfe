/*
 * Builds and updates a single ongoing media notification for the player service and keeps it in
 * step with playback state. The notification, its builder and its two custom layouts (compact and
 * expanded) are cached in static fields and rebuilt only when a caller passes restore = true.
 * create() builds everything from the current track and promotes PlayerService to the foreground.
 * setPlay, setPause and disableButtons then toggle view visibility and repost under
 * NOTIFICATION_ID. A boolean saved through Config.getPreference() records whether the notification
 * is up; setPause and disableButtons do nothing while it is false, and delete() clears it.
 */
package com.lordatra.musicnew.extras;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.lordatra.musicnew.ActivityMain;
import com.lordatra.musicnew.MainApplication;
import com.lordatra.musicnew.R;
import com.lordatra.musicnew.pojo.Track;
import com.lordatra.musicnew.receiver.NotificationButtonsReceiver;
import com.lordatra.musicnew.services.PlayerService;

public class NotificationHandler {

    /**
     * Preference key for the "notification is shown" flag; the upper-cased literal makes the key
     * NOTIFICATION.MUSICNEW.CREATE.
     */
    private static final String NOTIFICATION_CREATE = "NOTIFICATION." + "musicnew".toUpperCase() + ".CREATE";
    /**
     * Every post, foreground start, image update and cancel uses this one ID, so each call
     * replaces the same notification rather than adding another.
     */
    public static final Integer NOTIFICATION_ID = 1;
    private static int PRIORITY_HIGH = 1;
    /**
     * The static fields below are shared by all callers and are rebuilt lazily by the getters; the
     * code does no locking.
     */
    public static NotificationManagerCompat mNotificationManager;
    public static NotificationCompat.Builder mNotificationBuilder;
    public static Notification mNotification;
    private static RemoteViews mSmallRemoteViews;
    private static RemoteViews mBigRemoteViews;
    /**
     * Holds the Glide target for the most recent cover-art load, replaced on each image request.
     */
    private static NotificationTarget notificationTarget;
    private static boolean create = false;
    /**
     * Channel ID passed both to the Android O+ channel and to the builder, so the two must stay
     * equal.
     */
    private static String CHANNEL_ID = "com.lordatra.musicnew.01";


    /**
     * Persisted rather than kept in memory, so the flag is read back from preferences on every
     * check.
     */
    private static void setCreate(boolean value) {
        Config.getPreference().putBoolean(NOTIFICATION_CREATE, value);
    }

    private static boolean getCreate() {
        return Config.getPreference().getBoolean(NOTIFICATION_CREATE, false);
    }

    private static Notification getNotification() {
        return getNotification(false);
    }

    /**
     * With restore true this builds a new builder (restore is passed on) and a new Notification,
     * and drops the old cached ones; with false it builds only when nothing is cached.
     */
    private static Notification getNotification(boolean restore) {
        if (mNotification == null || restore) mNotification = getNotificationBuilder(restore).build();
        return mNotification;
    }

    private static NotificationCompat.Builder getNotificationBuilder() {
        return getNotificationBuilder(false);
    }

    private static NotificationCompat.Builder getNotificationBuilder(boolean restore) {
        if (mNotificationBuilder == null || restore) mNotificationBuilder = createNotificationBuilder();
        return mNotificationBuilder;
    }

    /**
     * Created once from the application context and then reused.
     */
    private static NotificationManagerCompat getNotificationManager() {
        if (mNotificationManager == null) mNotificationManager = NotificationManagerCompat.from(MainApplication.getAppContext());
        return mNotificationManager;
    }

    private static RemoteViews getSmallRemoteViews() {
        return getSmallRemoteViews(false);
    }

    /**
     * The field is assigned before initSmallRemoteViews runs, and that matters: the init code
     * reaches the views through getSmallRemoteViews(), which would build yet another instance if
     * the field were still null.
     */
    private static RemoteViews getSmallRemoteViews(boolean restore) {
        if (mSmallRemoteViews == null || restore) {
            mSmallRemoteViews = new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.notification_small_player);
            initSmallRemoteViews();
        }
        return mSmallRemoteViews;
    }

    private static RemoteViews getBigRemoteViews() {
        return getBigRemoteViews(false);
    }

    /**
     * Same pattern as the compact views: assign first, then initialise through the getter.
     */
    private static RemoteViews getBigRemoteViews(boolean restore) {
        if (mBigRemoteViews == null || restore) {
            mBigRemoteViews = new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.notification_big_player);
            initBigRemoteViews();
        }
        return mBigRemoteViews;
    }

    /**
     * Wires each button to a broadcast for NotificationButtonsReceiver, then sets a "loading"
     * state: spinner shown, play and pause hidden, previous enabled.
     */
    private static void initSmallRemoteViews() {
        Log.d("LOG", "SmallNoty");
        // All five PendingIntents use request code 0, but each has its own action string, so
        // Android keeps them as separate intents rather than merging them.
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_close, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction("com.lordatra.musicnew.notification.CLOSE"), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_play, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction("com.lordatra.musicnew.notification.PLAY"), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_pause, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction("com.lordatra.musicnew.notification.PAUSE"), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_next, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction("com.lordatra.musicnew.notification.NEXT"), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_prev, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction("com.lordatra.musicnew.notification.PREVIOUS"), 0));

        // Starts in the loading state; setPlay or setPause later swaps the spinner for the
        // matching button.
        getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
        getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
        getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
        getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
        getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);

        // Fills in the track text and starts the cover-art load on this view set.
        setupUIPlayer(getSmallRemoteViews());
    }

    /**
     * Expanded layout, which is set up only on Jelly Bean and later. Unlike the compact one, it
     * also resets the next and next-disabled buttons.
     */
    private static void initBigRemoteViews() {
        Log.d("LOG", "BigNoty");
        // Below this level the views are created but left blank, and the notification gets no
        // expanded view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_close, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction("com.lordatra.musicnew.notification.CLOSE"), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_play, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction("com.lordatra.musicnew.notification.PLAY"), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_pause, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction("com.lordatra.musicnew.notification.PAUSE"), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_next, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction("com.lordatra.musicnew.notification.NEXT"), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_prev, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction("com.lordatra.musicnew.notification.PREVIOUS"), 0));

            getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_next, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);

            setupUIPlayer(getBigRemoteViews());
        }
    }

    /**
     * Reads the current track from Config's list at the current position. An empty list or an
     * out-of-range position throws here.
     */
    private static void setupUIPlayer(RemoteViews remoteViews) {
        Track track = Config.getCurrentData().get(Config.getCurrentPosition());

        remoteViews.setTextViewText(R.id.not_song, track.getName());

        // A null or empty album name hides the album line instead of leaving a blank row. For
        // example, "" takes the GONE branch and the text is cleared.
        if (track.getAlbum_name() == null || track.getAlbum_name().length() == 0) {
            remoteViews.setViewVisibility(R.id.not_album, View.GONE);
            remoteViews.setTextViewText(R.id.not_album, "");
        } else {
            remoteViews.setViewVisibility(R.id.not_album, View.VISIBLE);
            remoteViews.setTextViewText(R.id.not_album, track.getAlbum_name());
        }

        remoteViews.setTextViewText(R.id.not_artist, track.getArtist_name());

        // "--" marks a track without its own cover image
        if (!track.getId().equals("--"))
            putImageRemoteView(MainApplication.getAppContext(), remoteViews, track.getImage());
        else
            putDefaultImageRemoteView(MainApplication.getAppContext(), remoteViews);
    }

    /**
     * Loads the bundled default cover into R.id.not_image.
     */
    private static void putDefaultImageRemoteView(Context context, RemoteViews contentView) {
        try {
            // When the bitmap is ready, Glide's NotificationTarget sets it on the given
            // RemoteViews and reposts the notification passed here under NOTIFICATION_ID.
            notificationTarget = new NotificationTarget(context, R.id.not_image, contentView, getNotification(), NOTIFICATION_ID);
            // Any exception during setup is only logged, so a failed image never stops the
            // notification from being built.
            Glide.with(context.getApplicationContext()).asBitmap().load(R.drawable.ic_music_default_1).into(notificationTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the track's image from path into R.id.not_image, showing ic_music_default until the
     * load completes.
     */
    private static void putImageRemoteView(Context context, RemoteViews contentView, String path) {
        try {
            notificationTarget = new NotificationTarget(context, R.id.not_image, contentView, getNotification(), NOTIFICATION_ID);
            Glide.with(context.getApplicationContext()).asBitmap().load(path).apply(new RequestOptions().placeholder(R.drawable.ic_music_default)).into(notificationTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh builder from the current track. Its content view is the cached compact
     * layout, and tapping the notification opens the main screen.
     */
    private static NotificationCompat.Builder createNotificationBuilder() {
        Track track = Config.getCurrentData().get(Config.getCurrentPosition());

        // The SHOWBIGPLAYER extra asks ActivityMain to show its large player when it opens from
        // the notification.
        Intent resultIntent = new Intent(MainApplication.getAppContext(), ActivityMain.class);
        resultIntent.putExtra(Config.SHOWBIGPLAYER, true);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing ActivityMain at the top of the
        // stack instead of stacking a new copy.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT keeps the one PendingIntent for request code 0 but refreshes its
        // extras on each rebuild.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(MainApplication.getAppContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Channels exist only on Android O and later. Re-creating one with the same ID on each
        // rebuild does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "musicnew_chanel_name", importance);
            channel.setDescription("musicnew_chanel_description");
            // A null sound keeps the channel silent, so repeated reposts on track or state changes
            // don't play an alert.
            channel.setSound(null, null);
            NotificationManager notificationManager = MainApplication.getAppContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // Ongoing and not auto-cancelled, so a tap or a swipe does not remove it. Title, text and
        // ticker all read "name - artist".
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MainApplication.getAppContext(), CHANNEL_ID)
                .setWhen(System.currentTimeMillis())
                .setContent(getSmallRemoteViews())
                .setContentText(track.getName() + " - " + track.getArtist_name())
                .setContentTitle(track.getName() + " - " + track.getArtist_name())
                .setSmallIcon(R.drawable.ic_music_box)
                .setAutoCancel(false)
                .setOngoing(true)
                .setTicker(track.getName() + " - " + track.getArtist_name())
                .setContentIntent(resultPendingIntent);

        return mBuilder;
    }

    /**
     * Entry point for a new track. It must run before the state setters, because it sets the shown
     * flag and the views they change.
     */
    public static Notification create() {
        // Sets a shared Config value that is read elsewhere; the number is passed on as given.
        Config.imageToLoad = 2;
        setCreate(true);

        // The notification is rebuilt first, then the views are recreated, and then the new views
        // are attached below. FLAG_NO_CLEAR keeps "clear all" from dismissing it.
        getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
        // Each track starts from new views, so the views' actions don't pile up track after track
        getSmallRemoteViews(true);
        getBigRemoteViews(true);
        // Attaches the new compact views, because the notification built above was made with the
        // previous ones.
        getNotification().contentView = getSmallRemoteViews();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) getNotification().bigContentView = getBigRemoteViews();
        // Starts or refreshes foreground mode for PlayerService. mPlayerService must be set, or
        // this throws.
        PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());

        return getNotification();
    }

    /**
     * Shows the play button and hides pause and the spinner. Nothing happens unless the persisted
     * flag says a notification is up.
     */
    public static void setPause() {
        try{
            if (getCreate()) {
                // Rebuilding also drops bigContentView, which is why the expanded views are
                // attached again below.
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;

                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                    // Without this line, the rebuilt notification would show no expanded layout.
                    getNotification().bigContentView = getBigRemoteViews();
                }

                // Re-issuing startForeground with the same ID updates the posted notification in
                // place.
                PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Mirror of setPause: pause is shown, play and the spinner are hidden. It sets the shown flag
     * itself, so it does not depend on create() having set it.
     */
    public static void setPlay() {
        try{
            setCreate(true);
            if (getCreate()) {
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;

                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                    getNotification().bigContentView = getBigRemoteViews();
                }

                PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Puts the notification into a between-tracks state: spinner shown, play and pause hidden, and
     * previous/next swapped for their disabled variants on the expanded layout.
     */
    public static void disableButtons() {
        try{
            if (getCreate()) {
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                // The compact layout hides both previous variants, while the expanded layout shows
                // the disabled ones instead.
                getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_next, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
                    getNotification().bigContentView = getBigRemoteViews();
                }

                // stopForeground(false) ends foreground mode but keeps the notification, so the
                // following notify re-posts it with the disabled buttons.
                PlayerService.mPlayerService.stopForeground(false);
                getNotificationManager().notify(NOTIFICATION_ID, getNotification());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag first, so that a later setPause or disableButtons does nothing even if the
     * cancel below fails.
     */
    public static void delete() {
        try{
            setCreate(false);
            // The argument true removes the foreground notification along with foreground mode.
            PlayerService.mPlayerService.stopForeground(true);
            // Also cancels through NotificationManagerCompat, skipped when there is no application
            // context. A failure at any step is only logged.
            if (MainApplication.getAppContext() != null) getNotificationManager().cancel(NOTIFICATION_ID);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
