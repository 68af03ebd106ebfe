/*
 * Drives the main activity under Robolectric through its drawer, home cache, top-songs and genre
 * screens, offline and upgrade states, country lookup, failing server calls and analytics.
 * Assertions read the fragment held in main_layout, view contents and static player and Config
 * state. drawer() is the main route between screens: it opens the drawer, calls the activity's
 * item handler with a menu item id, and idles the main looper so fragment transactions and posted
 * work finish before the test looks. network() replaces the shadow connectivity state and can also
 * broadcast it, and drawerOpen() moves the clock so the drawer's closing slide ends. The tests
 * rely on the server's canned data: 15 home songs, 17 featured songs and 4 genres.
 */
package com.lordatra.musicnew;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.extras.TinyDB;
import com.lordatra.musicnew.fragments.FragmentArtistFavorite;
import com.lordatra.musicnew.fragments.FragmentGenreList;
import com.lordatra.musicnew.fragments.FragmentHome;
import com.lordatra.musicnew.fragments.FragmentMessageUpgrade;
import com.lordatra.musicnew.fragments.FragmentMyDownloads;
import com.lordatra.musicnew.fragments.FragmentNoInternet;
import com.lordatra.musicnew.fragments.FragmentTopSongList;
import com.lordatra.musicnew.services.PlayerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTestBase {

    @Test
    public void homeListsComeFromTheCacheUntilItExpires() {
        launch();
        TinyDB db = Config.getPreference();
        // Rewrites the cached featured-tracks JSON so a cached read can be told apart from a fresh
        // fetch: the first song's title becomes "Cached Song".
        db.putString("CACHE_FEATURED_TRACKS", db.getString("CACHE_FEATURED_TRACKS").replace("Night Drive", "Cached Song"));
        drawer(1);
        // Home shows titles in upper case, so "CACHED SONG" proves this reload was served from the
        // cache and not from the server.
        assertEquals("CACHED SONG", firstSong());
        SharedPreferences cache = app().getSharedPreferences("gomusica.com_CacheMN", 0);
        // An expiry in the past makes the next home load treat the list cache as stale. The
        // zero-padded "yyyy-MM-dd HH:mm:ss" form sorts as text in time order, which the last
        // assertion relies on.
        cache.edit().putString("gomusica.com_CacheExpire_List", "2000-01-01 00:00:00").commit();
        drawer(1);
        // The refetch is asynchronous, so the test waits until the server's first title is back.
        waitFor(() -> "NIGHT DRIVE".equals(firstSong()));
        assertTrue(db.getString("CACHE_FEATURED_TRACKS").contains("Night Drive"));
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The refetch stored a new expiry that lies after the current time.
        assertTrue(cache.getString("gomusica.com_CacheExpire_List", "").compareTo(now) > 0);
    }

    @Test
    public void topSongsListTheFeaturedSongsAndPlayThemAll() throws Exception {
        launch();
        // An empty cache forces the top-songs screen to ask the server.
        Config.getPreference().putString("CACHE_FEATURED_TRACKS", "");
        // The tap on the top-songs button runs while the server answers with status 500, and the
        // error_list_top message is expected.
        whileServerAnswers(500, () -> tapForError(R.string.error_list_top,
                () -> activity.findViewById(R.id.btn_top_songs_list).performClick()));
        // Goes back from the failed attempt so the button can be tapped again with the server
        // answering normally.
        activity.onBackPressed();
        settle();
        activity.findViewById(R.id.btn_top_songs_list).performClick();
        // Idles the main looper so the fragment transaction commits before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_top_song_list);
        // The top list shows all 17 featured songs, while home shows 15 rows.
        waitFor(() -> list.getAdapter().getItemCount() == 17);
        tapAndPlay(activity.findViewById(R.id.ib_top_song_play));
        // Play-all queues the whole list and starts at its first entry, "Night Drive".
        assertEquals(17, PlayerService.songList.size());
        assertEquals("Night Drive", PlayerService.songList.get(PlayerService.mCurrentIndex).getName());
    }

    @Test
    public void genresOpenAGenreWithItsSongsArtistsAndPlayButton() {
        launch();
        drawer(2);
        RecyclerView grid = activity.findViewById(R.id.rv_genres_list);
        // The genre grid fills after its own fetch, which returns 4 genres.
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        for (View row : rows(grid)) {
            // Grid titles are upper-cased, so the match is on "JAZZ".
            if (text(row, R.id.tv_genre_title).equals("JAZZ")) {
                row.performClick();
            }
        }
        // Waits for both the play button and the genre's three song rows, since the detail screen
        // also fills asynchronously.
        waitFor(() -> activity.findViewById(R.id.ib_genre_play) != null && ((ViewGroup) activity.findViewById(R.id.ly_song_list)).getChildCount() == 3);
        // The detail screen shows the title as given, "Jazz", not upper-cased.
        assertEquals("Jazz", text(activity.findViewById(R.id.main_layout), R.id.tv_genre_title));
        ViewGroup songs = activity.findViewById(R.id.ly_song_list);
        assertEquals("SIGNAL FIRES", text(songs.getChildAt(0), R.id.tv_song_title));
        assertEquals("BLUE UMBRELLA", text(songs.getChildAt(2), R.id.tv_song_title));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_artist_list)).getAdapter().getItemCount());
        // The genre's play button starts the queue at its first song.
        tapAndPlay(activity.findViewById(R.id.ib_genre_play));
        assertEquals("Signal Fires", PlayerService.songList.get(PlayerService.mCurrentIndex).getName());
    }

    @Test
    public void drawerOpensEachSection() {
        launch();
        Menu menu = activity.mNavigationView.getMenu();
        // Expected titles in menu order. Here item ids equal their positions, 0 to 5, because
        // findItem looks items up by id.
        int[] titles = {R.string.search, R.string.home, R.string.categories, R.string.my_downloads, R.string.my_artist_favorites, R.string.exit};
        assertEquals(titles.length, menu.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(activity.getString(titles[i]), menu.findItem(i).getTitle().toString());
        }
        drawer(0);
        // Item 0 shows the search field instead of replacing the fragment.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_search_field).getVisibility());
        drawer(2);
        assertTrue(shown() instanceof FragmentGenreList);
        drawer(3);
        assertTrue(shown() instanceof FragmentMyDownloads);
        drawer(4);
        assertTrue(shown() instanceof FragmentArtistFavorite);
        drawer(1);
        assertTrue(shown() instanceof FragmentHome);
        // After a section is chosen the drawer slides shut.
        assertFalse(drawerOpen());
        drawer(5);
        // Exit asks for confirmation first, and only the positive button finishes the activity.
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.close_message), shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineTheDrawerOnlyOffersDownloadsAndExit() {
        launch();
        Fragment home = shown();
        // Drops the connection without a broadcast, so home stays on screen and only the drawer
        // handler's own check sees the loss.
        network(false, false);
        // Search, home, categories and favourites are refused offline, yet each choice still
        // closes the drawer.
        for (int id : new int[] {0, 1, 2, 4}) {
            drawer(id);
            assertFalse(drawerOpen());
        }
        // Nothing replaced home: it is still the same fragment instance.
        assertSame(home, shown());
        assertFalse(activity.mIsShowTextSearch);
        // Downloads and exit still work offline.
        drawer(3);
        assertTrue(shown() instanceof FragmentMyDownloads);
        drawer(5);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void offlineScreenOffersTryAgainOnceTheConnectionIsBack() {
        launch();
        // With the broadcast, the activity swaps in the no-internet screen.
        network(false, true);
        assertTrue(shown() instanceof FragmentNoInternet);
        View tryAgain = activity.findViewById(R.id.btn_try_again);
        // Try-again stays hidden while offline and appears only once the reconnect broadcast
        // arrives.
        assertEquals(View.GONE, tryAgain.getVisibility());
        network(true, true);
        assertEquals(View.VISIBLE, tryAgain.getVisibility());
        tryAgain.performClick();
        // Tapping it reloads home with its 15 songs.
        waitFor(() -> shown() instanceof FragmentHome && ((ViewGroup) activity.findViewById(R.id.ly_song_list)).getChildCount() == 15);
    }

    @Test
    public void upgradeMessageReplacesTheAppReleasesPlaybackAndBlocksDrawerAndMenu() {
        launch();
        // Starts playback first so the test can check that the upgrade screen releases it.
        playHomeSong(0);
        waitFor(() -> PlayerService.isPlaying);
        // The server now asks for an upgrade and disallows search. Config.CanSearch is set true
        // first, so the false read later shows the new activity took the value from the server.
        server.upgrade = true;
        server.canSearch = false;
        Config.CanSearch = true;
        // The first activity is kept so it can be torn down after the new one has shown the
        // upgrade message.
        ActivityController<ActivityMain> first = controller;
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
        waitFor(() -> shown() instanceof FragmentMessageUpgrade);
        assertFalse(PlayerService.isPlaying);
        assertFalse(Config.CanSearch);
        first.pause().stop().destroy();
        drawer(2);
        // Categories, exit and the toolbar's search item are each tried while the upgrade message
        // is shown.
        drawer(5);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_search, 0);
        // All three were blocked: the message stays, no exit dialog was created and the search
        // field is not shown.
        assertTrue(shown() instanceof FragmentMessageUpgrade);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.mIsShowTextSearch);
        // On the upgrade screen the try-again button opens the server's upgrade URL through an
        // ACTION_VIEW intent.
        activity.findViewById(R.id.btn_try_again).performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(server.upgradeUrl), open.getData());

        // An instance made by newInstance() with no arguments hides that button.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, FragmentMessageUpgrade.newInstance()).commitNow();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_try_again).getVisibility());
    }

    @Test
    public void countryComesFromTheLookupThenFromTheCache() {
        server.countryCode = "US";
        // "?" is set so the wait below can see the lookup's answer arrive.
        Config.mCountryCode = "?";
        launch();
        waitFor(() -> "US".equals(Config.mCountryCode));
        controller.pause().stop().destroy();
        // The server now answers "LU", but the second launch keeps "US" without any wait, so the
        // country came from the cache.
        server.countryCode = "LU";
        launch();
        assertEquals("US", Config.mCountryCode);
    }

    @Test
    public void failedCallsShowTheirToastAndLeaveTheListsEmpty() {
        // Keeps the port so the server can restart at the address the app already uses.
        int port = URI.create(server.url()).getPort();
        server.stop();
        try {
            Config.mCountryCode = "?";
            controller = Robolectric.buildActivity(ActivityMain.class).setup();
            activity = controller.get();
            // With the server down, home's top-list and genre calls each show their toast, and the
            // country lookup falls back to "--".
            waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.error_list_top))
                    && ShadowToast.showedToast(activity.getString(R.string.error_list_genres)) && "--".equals(Config.mCountryCode));
            assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ly_song_list)).getChildCount());
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_genre_list)).getAdapter().getItemCount());
            // Clears the recorded toasts so the next wait sees only the genre screen's own
            // failure.
            ShadowToast.reset();
            drawer(2);
            waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.error_list_genres)));
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_genres_list)).getAdapter().getItemCount());
        } finally {
            // Restarted in finally so a failing assertion does not leave the server stopped.
            server.start(port);
        }
        activity.onBackPressed();
        drawer(2);
        // With the server back, the genre screen loads its 4 genres again.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rv_genres_list)).getAdapter().getItemCount() == 4);
    }

    @Test
    public void screensAndSharesReachAnalytics() {
        launch();
        // Launch reports home under the screen name "HOME".
        assertEquals("HOME", RecordingAnalytics.last(RecordingAnalytics.screens));
        ((ViewGroup) activity.findViewById(R.id.ly_song_list)).getChildAt(0).findViewById(R.id.iv_menu_song).performClick();
        // Opens the first home song's menu and taps share. The event string is built by
        // RecordingAnalytics: name, song id, URL and source screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_menu_share).performClick();
        assertEquals("share_song 3001 URL_EMPTY HOME", RecordingAnalytics.last(RecordingAnalytics.events));
        activity.findViewById(R.id.btn_top_songs_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof FragmentTopSongList);
        assertEquals("TOP_SONG_LIST", RecordingAnalytics.last(RecordingAnalytics.screens));
    }

    /**
     * The fragment currently in the main_layout container, or null if none is there.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    private String firstSong() {
        // Home empties the list while it fetches again, so there may be no row yet
        View first = ((ViewGroup) activity.findViewById(R.id.ly_song_list)).getChildAt(0);
        return first == null ? null : ((TextView) first.findViewById(R.id.tv_song_title)).getText().toString();
    }

    /** Opens the drawer and taps the item with the given id. */
    private void drawer(int id) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Calls the activity's handler directly rather than tapping a view. The drawer is opened
        // without animation first so the handler has an open drawer to close.
        activity.onNavigationItemSelected(activity.mNavigationView.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drawer's closing slide run to its end. */
    private boolean drawerOpen() {
        // Twenty steps of 50 ms move the clock one second. computeScroll on each step lets the
        // drawer's scroller advance, so the result reflects the drawer's final state.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 20; i++) {
            advance(50);
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    /** Sets the connection state and, when asked, sends the system's connectivity broadcast. */
    private void network(boolean up, boolean broadcast) {
        // A Wi-Fi NetworkInfo that is either connected or disconnected.
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Sets it as the active network in the connectivity manager's shadow, where the app's
        // connection checks read it.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        if (broadcast) {
            // Sends the connectivity broadcast carrying the same info, then idles so receivers run
            // before the caller goes on.
            app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
