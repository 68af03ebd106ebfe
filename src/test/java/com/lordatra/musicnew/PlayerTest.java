/*
 * Exercises playback through the main activity and PlayerService. Songs are started from home,
 * from a site search and from the big player's playlist. The tests then check the player controls,
 * progress, the move to the next song, resuming after the service was released, the interstitial
 * ad and the lyrics overlay. Time moves only through advance(), and started services are run with
 * runStartedServices(), so a test decides when a started service actually runs. The ad timer is a
 * "yyyy-MM-dd HH:mm:ss" string under AD_EXPIRY in the cache preferences, and adDue() writes a time
 * one minute in the past to make the ad due. Home's first songs are "Night Drive" (3:34), "Blue
 * Hour" and "Glass Harbor".
 */
package com.lordatra.musicnew;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.extras.Utils;
import com.lordatra.musicnew.services.PlayerService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTestBase {

    /**
     * Key holding the interstitial ad's expiry time in the cache preferences.
     */
    private static final String AD_EXPIRY = "gomusica.com_CacheExpire";
    /**
     * Parses the expiry the app stores and formats adDue's value in the same pattern.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Test
    public void homeListsFeaturedSongsArtistsAndGenres() {
        launch();
        ViewGroup songs = activity.findViewById(R.id.ly_song_list);
        // Home lists 15 song rows with upper-cased titles.
        assertEquals(15, songs.getChildCount());
        assertEquals("NIGHT DRIVE", text(songs.getChildAt(0), R.id.tv_song_title));
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rv_genre_list)).getAdapter().getItemCount() == 4);
        // The genre list loads later than the artist list, so only the genres need a wait.
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.rv_artist_list)).getAdapter().getItemCount());
    }

    @Test
    public void tappingASongPlaysIt() {
        launch();
        playHomeSong(1);
        // Runs the service the tap started; null here would mean the tap started none.
        PlayerService service = runStartedServices();
        assertNotNull(service);
        waitFor(() -> PlayerService.isPlaying);
        // Compared case-insensitively because the list upper-cases titles and the small player may
        // not.
        assertEquals("BLUE HOUR".toLowerCase(), text(activity, R.id.tv_player_small_song).toLowerCase());
        // Position 1 is the second home row.
        assertEquals(1, Config.mCurrentPosition);
    }

    @Test
    public void playerControlsProgressAndTheEndOfASong() {
        launch();
        playHomeSong(0);
        waitFor(() -> PlayerService.isPlaying);
        // After 3 s the time reads "00:03". The total of 214 s shows as "03:34" (3 × 60 + 34) and
        // is also the small bar's max, whose progress counts seconds.
        advance(3000);
        assertEquals("00:03", text(activity, R.id.tv_big_player_current_time));
        assertEquals("03:34", text(activity, R.id.tv_big_player_total_time));
        ProgressBar small = activity.findViewById(R.id.pb_small_player);
        assertEquals(214, small.getMax());
        assertEquals(3, small.getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_pause_song).getVisibility());

        // Tapping the song that is already playing starts no new service and playback goes on.
        songRow(0).performClick();
        advance(2000);
        assertNull(shadowOf(app()).getNextStartedService());
        assertTrue(PlayerService.isPlaying);

        // Pause switches both the small and the big button to the play icon, and resuming switches
        // them back.
        click(R.id.iv_pause_song);
        assertFalse(PlayerService.isPlaying);
        assertEquals(R.drawable.ic_big_player_play, icon(R.id.iv_pause_song));
        assertEquals(R.drawable.ic_big_player_play, icon(R.id.iv_big_player_pause));
        click(R.id.iv_big_player_pause);
        assertTrue(PlayerService.isPlaying);
        assertEquals(R.drawable.ic_big_player_pause, icon(R.id.iv_pause_song));

        // Next moves to position 1 and previous returns to 0, and both players' labels follow.
        click(R.id.iv_big_player_next);
        assertEquals(1, Config.mCurrentPosition);
        assertEquals("Blue Hour", text(activity, R.id.tv_big_player_song));
        click(R.id.iv_big_player_previus);
        assertEquals(0, Config.mCurrentPosition);
        assertEquals("Night Drive", text(activity, R.id.tv_player_small_song));

        // Shuffle toggles its flag and shows a toast on each change.
        click(R.id.iv_big_player_shuffle);
        assertTrue(Config.playerShufleActive);
        assertEquals(activity.getString(R.string.shuffle_on), lastToast());
        click(R.id.iv_big_player_shuffle);
        assertFalse(Config.playerShufleActive);
        click(R.id.iv_big_player_volume);

        waitFor(() -> PlayerService.isPlaying);
        SeekBar bar = activity.findViewById(R.id.sb_big_player_progress);
        // Seeks to second 170 as a user change. One second later the time reads 171 s, "02:51" (2
        // × 60 + 51).
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 170, true);
        advance(1000);
        assertEquals("02:51", text(activity, R.id.tv_big_player_current_time));
        // Ten more seconds of clock are enough for playback to move on by itself to position 1.
        advance(10000);
        assertEquals(1, Config.mCurrentPosition);
        assertEquals("Blue Hour", text(activity, R.id.tv_player_small_song));
        waitFor(() -> PlayerService.isPlaying);
    }

    @Test
    public void resumeAfterTheServiceWasReleasedStartsAtTheSavedSecond() {
        launch();
        playHomeSong(0);
        waitFor(() -> PlayerService.isPlaying);
        // After 30 s a pause stores the current second, 30, under "player_current_time".
        advance(30000);
        click(R.id.iv_pause_song);
        assertEquals(30, Config.getPreference().getInt("player_current_time", 0));
        // Releases the player and destroys the service. The field is cleared so the destroyed
        // service is not used again.
        PlayerService.externalRelease();
        service.destroy();
        service = null;

        // The same button now starts a new service, which resumes at the saved second: one second
        // later it reads "00:31".
        click(R.id.iv_pause_song);
        assertNotNull(runStartedServices());
        waitFor(() -> PlayerService.isPlaying);
        advance(1000);
        assertEquals("00:31", text(activity, R.id.tv_big_player_current_time));
    }

    @Test
    public void playlistMarksTheCurrentSongAndPlaysATappedOne() {
        launch();
        // Index 2 is "Glass Harbor".
        playHomeSong(2);
        click(R.id.iv_player_show_list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_player_playlist).getVisibility());
        List<View> rows = rows(activity.findViewById(R.id.rv_player_playlist_list));
        assertEquals(15, rows.size());
        assertEquals("Glass Harbor", text(rows.get(2), R.id.tv_song_name));
        // The current song's row uses colorPrimaryDark, and the other rows use
        // color_background_item_2.
        assertEquals(activity.getColor(R.color.colorPrimaryDark), background(rows.get(2)));
        assertEquals(activity.getColor(R.color.color_background_item_2), background(rows.get(0)));

        String tapped = text(rows.get(4), R.id.tv_song_name);
        // Tapping a row hides the playlist. The new song's service starts only after the 2 s of
        // clock that follow.
        rows.get(4).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ly_player_playlist).getVisibility());
        advance(2000);
        runStartedServices();
        waitFor(() -> PlayerService.isPlaying);
        assertEquals(4, PlayerService.mCurrentIndex);
        assertEquals(tapped, text(activity, R.id.tv_player_small_song));
    }

    @Test
    public void dueAdShowsBeforeTheSongOrTheNextOne() {
        launch();
        // The interstitial loaded during launch.
        assertTrue(ActivityMain.mInterstitialAd.isLoaded());
        adDue();
        // With the ad due, a song tap first shows a progress dialog and holds back the service.
        // The dialog is gone by the second second, and only then is the service started.
        songRow(0).performClick();
        advance(1000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app()).peekNextStartedService());
        advance(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        runStartedServices();
        waitFor(() -> PlayerService.isPlaying);
        assertEquals(0, PlayerService.mCurrentIndex);

        // Next with the ad due shows the dialog and keeps position 0 until the wait ends, then
        // plays index 1.
        adDue();
        click(R.id.iv_big_player_next);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, Config.mCurrentPosition);
        advance(2000);
        waitFor(() -> PlayerService.isPlaying);
        assertEquals(1, PlayerService.mCurrentIndex);
        assertEquals("Blue Hour", text(activity, R.id.tv_player_small_song));

        // With no ad to show (the app started offline), Next goes on at once after the wait.
        adDue();
        // With no ad object, Next still waits but goes on to index 2 without any dialog left
        // showing.
        ActivityMain.mInterstitialAd = null;
        click(R.id.iv_big_player_next);
        advance(2000);
        waitFor(() -> PlayerService.isPlaying);
        assertEquals(2, PlayerService.mCurrentIndex);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void adFallsDueThirteenMinutesAfterItsClockStarts() throws Exception {
        // This first call stores a new expiry and reports the ad as not due. The stored time is
        // cut to whole seconds, so it lands between 12 and 13 minutes ahead.
        Utils.getExpireInterstitialAd(app());
        assertFalse(Config.ShowInterstitial);
        long ahead = FORMAT.parse(adPrefs().getString(AD_EXPIRY, null)).getTime() - System.currentTimeMillis();
        assertTrue(ahead > 12 * 60000 && ahead <= 13 * 60000);
        // A second call before the expiry still reports not due.
        Utils.getExpireInterstitialAd(app());
        assertFalse(Config.ShowInterstitial);
        adDue();
        // Once the expiry has passed the call reports due, and the call after it reports not due
        // again.
        Utils.getExpireInterstitialAd(app());
        assertTrue(Config.ShowInterstitial);
        Utils.getExpireInterstitialAd(app());
        assertFalse(Config.ShowInterstitial);
    }

    @Test
    public void lyricsOverlayShowsTheSongsLyricsOrNone() {
        // Plays song 901 from the site search.
        playSiteSong();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_player_show_lyrics).getVisibility());
        click(R.id.iv_player_show_lyrics);
        waitFor(() -> activity.findViewById(R.id.ly_player_lyrics).getVisibility() == View.VISIBLE);
        // The lyrics are shown and also stored in the track cache under CACHE_TRACK_901.
        assertEquals("Headlights on the empty road\nThe city hums below", text(activity, R.id.tv_song_lyrics));
        assertTrue(Config.getPreference().getString("CACHE_TRACK_901").contains("Headlights"));
        click(R.id.iv_lyrics_close);

        // Queue index 2 has no lyrics, so the overlay shows the no_lyric text.
        playQueued(2);
        assertEquals("Glass Harbor", text(activity, R.id.tv_big_player_song));
        click(R.id.iv_player_show_lyrics);
        waitFor(() -> activity.findViewById(R.id.ly_player_lyrics).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_lyric), text(activity, R.id.tv_song_lyrics));
    }

    @Test
    public void failedLyricsCallShowsNoLyricsAndCachedOnesStillShow() throws Exception {
        // Opens 901's lyrics once so they are cached before the server goes down.
        playSiteSong();
        click(R.id.iv_player_show_lyrics);
        waitFor(() -> activity.findViewById(R.id.ly_player_lyrics).getVisibility() == View.VISIBLE);
        click(R.id.iv_lyrics_close);
        // Index 1's lyrics have not been fetched, so with the server stopped the next request must
        // fail.
        playQueued(1);
        int port = java.net.URI.create(server.url()).getPort();
        server.stop();
        try {
            click(R.id.iv_player_show_lyrics);
            // The wait ends when the loading dialog closes.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(activity.getString(R.string.no_lyric), text(activity, R.id.tv_song_lyrics));
            // A second tap still opens the overlay.
            click(R.id.iv_player_show_lyrics);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_player_lyrics).getVisibility());
            click(R.id.iv_lyrics_close);

            // Index 0 is song 901, whose cached lyrics show even with the server down.
            playQueued(0);
            click(R.id.iv_player_show_lyrics);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_player_lyrics).getVisibility());
            assertEquals("Headlights on the empty road\nThe city hums below", text(activity, R.id.tv_song_lyrics));
        } finally {
            server.start(port);
        }

        playQueued(2);
        // A 500 answer for index 2 also ends with the no_lyric text.
        whileServerAnswers(500, () -> {
            click(R.id.iv_player_show_lyrics);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(activity.getString(R.string.no_lyric), text(activity, R.id.tv_song_lyrics));
        });
    }

    /** Searches the site for "night" and taps its first song, which opens its album and plays it (901). */
    private void playSiteSong() {
        launch();
        // The toolbar's search item shows the search field.
        shadowOf(activity).clickMenuItem(R.id.item_search);
        EditText field = activity.findViewById(R.id.et_search_field);
        field.setText("night");
        // Acts as if the keyboard's search key was pressed.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> activity.findViewById(R.id.ly_search_mn_song_list) != null
                && ((ViewGroup) activity.findViewById(R.id.ly_search_mn_song_list)).getChildCount() > 0);
        ((ViewGroup) activity.findViewById(R.id.ly_search_mn_song_list)).getChildAt(0).performClick();
        // Moves the clock 100 ms per check until the tapped song has started the player service.
        waitFor(() -> {
            advance(100);
            return shadowOf(app()).peekNextStartedService() != null;
        });
        runStartedServices();
        waitFor(() -> PlayerService.isPlaying);
        assertEquals("901", Config.mCurrentId);
    }

    /** Plays the queue's song at the index from the big player's playlist. */
    private void playQueued(int index) {
        click(R.id.iv_player_show_list);
        tapAndPlay(rows(activity.findViewById(R.id.rv_player_playlist_list)).get(index));
    }

    private SharedPreferences adPrefs() {
        return app().getSharedPreferences("gomusica.com_CacheMN", 0);
    }

    /**
     * Writes an expiry one minute in the past, so the next due check reports the ad as due.
     */
    private void adDue() {
        adPrefs().edit().putString(AD_EXPIRY, FORMAT.format(new Date(System.currentTimeMillis() - 60000))).commit();
    }

    private View songRow(int index) {
        return ((ViewGroup) activity.findViewById(R.id.ly_song_list)).getChildAt(index);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private int icon(int id) {
        // The drawable resource id the image was created from, used to tell the play and pause
        // icons apart.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int background(View row) {
        // Requires the row's selection layout to have a plain color background; any other drawable
        // fails the cast.
        return ((android.graphics.drawable.ColorDrawable) row.findViewById(R.id.ly_song_selected).getBackground()).getColor();
    }

    private static String text(android.app.Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }
}
