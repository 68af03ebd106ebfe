/*
 * Robolectric tests of PlayerService driven from outside it. Each test launches the app, plays a
 * song from the home list and waits for PlayerService.isPlaying. It then works the player through
 * the notification's buttons, the audio-focus listener, phone call states, a shutdown broadcast,
 * destroying the service, and the big player's buttons. Results are read back from PlayerService's
 * and Config's static fields, from notification id 1 held by the NotificationManager shadow, and
 * from the small player's song label. Notification views are rebuilt from the current RemoteViews
 * on every read, so after each press the test re-reads them to see the update.
 */
package com.lordatra.musicnew;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.services.PlayerService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceTest extends AppTestBase {

    @Test
    public void notificationShowsTheSongAndItsButtonsDriveThePlayer() {
        launch();
        playHomeSong(0);
        waitFor(() -> PlayerService.isPlaying);
        View big = notificationView();
        // Song, artist and album all come from the playing song; for this song the album name
        // matches the song name.
        assertEquals("Night Drive", text(big, R.id.not_song));
        assertEquals("Aurora Lane", text(big, R.id.not_artist));
        assertEquals("Night Drive", text(big, R.id.not_album));
        assertEquals(View.VISIBLE, big.findViewById(R.id.not_pause).getVisibility());
        // Size of both views once the cover has loaded, kept for comparison after the skips below
        // bring the same song back.
        int bytes = notificationBytes();

        press(R.id.not_pause);
        assertFalse(PlayerService.isPlaying);
        assertEquals(View.VISIBLE, notificationView().findViewById(R.id.not_play).getVisibility());
        press(R.id.not_play);
        assertTrue(PlayerService.isPlaying);
        // Next moves the queue from index 0 to 1, and both the small player and the notification
        // must follow.
        press(R.id.not_next);
        assertEquals(1, PlayerService.mCurrentIndex);
        assertEquals("Blue Hour", smallPlayerSong());
        assertEquals("Blue Hour", text(notificationView(), R.id.not_song));
        press(R.id.not_prev);
        assertEquals(0, PlayerService.mCurrentIndex);
        assertEquals("Night Drive", smallPlayerSong());
        // Back on the same song, an equal parcel size shows the views do not grow with each
        // update, as they would if every update added its actions to the same RemoteViews.
        assertEquals(bytes, notificationBytes());
        press(R.id.not_next);
        // The compact view's previous button must work as well: next goes to index 1, and this
        // press brings it back to 0.
        compactView().findViewById(R.id.not_prev).performClick();
        idle();
        assertEquals(0, PlayerService.mCurrentIndex);

        // The notification's content intent must open ActivityMain; it is delivered as a new
        // intent to the running activity.
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());
        controller.pause().newIntent(open).resume();
        // Draws the window 60 times, 16 ms apart (960 ms in all, about one second of frames), so
        // the sliding panel's animation can run to its end before its state is checked.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            advance(16);
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, activity.mSlidingLayout.getPanelState());

        // Close must stop playback, leave the foreground and remove the notification.
        press(R.id.not_close);
        assertFalse(PlayerService.isPlaying);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertNull(notification());
    }

    @Test
    public void audioFocusAndCallsPauseDuckAndResume() {
        launch();
        playHomeSong(0);
        waitFor(() -> PlayerService.isPlaying);
        AudioManager audio = app().getSystemService(AudioManager.class);
        // The listener the app passed with its last audio-focus request, called directly to
        // simulate the system.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        // A transient loss pauses the player, and the big player's button must switch to the play
        // icon.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle();
        assertFalse(PlayerService.isPlaying);
        assertEquals(R.drawable.ic_big_player_play, shadowOf(((ImageView) activity.findViewById(R.id.iv_pause_song)).getDrawable()).getCreatedFromResId());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertTrue(PlayerService.isPlaying);

        // Ducking drops the music stream from 7 to 0 while playback goes on; regaining focus must
        // restore the saved 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(PlayerService.isPlaying);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        TelephonyManager phone = app().getSystemService(TelephonyManager.class);
        // An incoming call rings first; an outgoing one goes straight off-hook.
        for (int call : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
            // For each call state the player pauses, then resumes when the phone goes back to
            // idle.
            shadowOf(phone).setCallState(call);
            idle();
            assertFalse(PlayerService.isPlaying);
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
            idle();
            assertTrue(PlayerService.isPlaying);
        }
    }

    @Test
    public void shutdownReleasesThePlayer() {
        launch();
        playHomeSong(0);
        waitFor(() -> PlayerService.isPlaying);
        // The system shutdown broadcast must stop playback, clear Config.playerServiceStarted and
        // leave the foreground.
        app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idle();
        assertFalse(PlayerService.isPlaying);
        assertFalse(Config.playerServiceStarted);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void serviceDestroyedByTheSystemLetsGoOfPlayerLockAndCalls() {
        launch();
        playHomeSong(0);
        waitFor(() -> PlayerService.isPlaying);
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Playback holds exactly one Wi-Fi lock; after destroy, none may remain.
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        service.destroy();
        idle();
        assertFalse(PlayerService.isPlaying);
        assertFalse(Config.playerServiceStarted);
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
        // LISTEN_NONE shows that the phone-state listener has been unregistered.
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(app().getSystemService(TelephonyManager.class)).getEventFlags());
    }

    @Test
    public void nextWrapsPreviousStopsAtTheStartAndShuffleCoversTheQueue() {
        launch();
        // Index 14 is the last song of the 15-song queue, so next wraps to 0, and previous at 0
        // stays at 0.
        playHomeSong(14);
        waitFor(() -> PlayerService.isPlaying);
        click(R.id.iv_big_player_next);
        assertEquals(0, PlayerService.mCurrentIndex);
        click(R.id.iv_big_player_previus);
        assertEquals(0, PlayerService.mCurrentIndex);

        click(R.id.iv_big_player_shuffle);
        List<Integer> picks = new ArrayList<>();
        // Ten shuffled nexts over 15 songs must give ten different indexes, and
        // Config.mCurrentPosition must mirror each one. The list's text is the failure message.
        for (int i = 0; i < 10; i++) {
            click(R.id.iv_big_player_next);
            picks.add(PlayerService.mCurrentIndex);
            assertEquals(PlayerService.mCurrentIndex, Config.mCurrentPosition);
        }
        assertEquals(picks.toString(), 10, new HashSet<>(picks).size());
    }

    @Test
    public void releasedPlayerFallsBackToTheSavedQueue() {
        launch();
        playHomeSong(14);
        waitFor(() -> PlayerService.isPlaying);
        // The player is released and the service destroyed, so the following buttons must start
        // the service again from the saved queue.
        PlayerService.externalRelease();
        service.destroy();
        service = null;

        click(R.id.iv_big_player_previus);
        // getNextStartedService removes this intent, so the peek below sees the one started by
        // next.
        Intent previous = shadowOf(app()).getNextStartedService();
        assertEquals(14, previous.getIntExtra("player_current_index", -1));
        click(R.id.iv_big_player_next);
        Intent next = shadowOf(app()).peekNextStartedService();
        // Next from the saved index 14 wraps to 0 and passes the whole 15-song list.
        assertEquals(0, next.getIntExtra("player_current_index", -1));
        assertEquals(15, ((ArrayList<?>) next.getSerializableExtra("player_list")).size());
        // Running the started service must resume playback at index 0, the first home song.
        runStartedServices();
        waitFor(() -> PlayerService.isPlaying);
        assertEquals("Night Drive", smallPlayerSong());
    }

    /** The notification's expanded view, as the system would draw it. */
    private View notificationView() {
        // Inflates the RemoteViews into a new FrameLayout, so each call gives fresh views that
        // reflect the notification's current state.
        return notification().bigContentView.apply(app(), new FrameLayout(app()));
    }

    /** The app's notification as the system holds it. */
    private Notification notification() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(1);
    }

    /** The notification's compact view. */
    private View compactView() {
        return notification().contentView.apply(app(), new FrameLayout(app()));
    }

    /** Bytes the notification's two views take, parcelled, once the song's cover is in both. */
    private int notificationBytes() {
        // The cover image changes the parcelled size, so both views must show it before measuring;
        // otherwise two sizes could differ only by load timing.
        waitFor(() -> hasCover(compactView()) && hasCover(notificationView()));
        Notification n = notification();
        Parcel parcel = Parcel.obtain();
        n.contentView.writeToParcel(parcel, 0);
        n.bigContentView.writeToParcel(parcel, 0);
        int bytes = parcel.dataSize();
        // Returns the parcel to the pool once its size has been read.
        parcel.recycle();
        return bytes;
    }

    private static boolean hasCover(View view) {
        ImageView image = view.findViewById(R.id.not_image);
        // A cover is present when the image no longer comes from the default music drawable.
        return shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.ic_music_default;
    }

    /** Taps a button of the notification's expanded view. */
    private void press(int id) {
        notificationView().findViewById(id).performClick();
        idle();
    }

    private String smallPlayerSong() {
        return text(activity.findViewById(android.R.id.content), R.id.tv_player_small_song);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
