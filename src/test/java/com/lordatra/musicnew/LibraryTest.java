/*
 * Exercises Home's song menu, downloads, the My Downloads screen and favourite artists against the
 * stub server. Before each test, storage is reported mounted and the download directory is
 * emptied. The tests then check files in that directory, toasts, dialogs, started intents and the
 * ActiveAndroid Artist table. Drawer screens are opened by passing a menu item looked up by id to
 * onNavigationItemSelected, and back presses return to Home between steps.
 */
package com.lordatra.musicnew;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.fragments.FragmentArtist;
import com.lordatra.musicnew.model.Artist;
import com.lordatra.musicnew.services.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends AppTestBase {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The directory the app saves downloads to; each test starts with it existing and empty.
     */
    private final File dir = new File(Config.DOWNLOAD_FULL_DIRECTORY);

    /** The host's storage: mounted, with no downloads yet. */
    @Before
    public void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir.mkdirs();
        // Removes files left by earlier tests, so existence and length checks see only what this
        // test writes.
        for (File f : dir.listFiles()) {
            f.delete();
        }
    }

    @Test
    public void songOptionsShareFavouriteAndGoToArtist() {
        launch();
        // Row 1 of Home's song list is Blue Hour by Aurora Lane, as the menu's labels show.
        Dialog menu = openHomeSongMenu(1);
        assertEquals("Blue Hour", text(menu.getWindow().getDecorView(), R.id.tv_menu_song_name));
        assertEquals("Aurora Lane", text(menu.getWindow().getDecorView(), R.id.tv_menu_artist_name));

        menu.findViewById(R.id.btn_menu_share).performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND intent whose text is an http link.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://"));
        // The first 15 characters of the last recorded analytics event name the share and the song
        // id, 3002.
        assertEquals("share_song 3002", RecordingAnalytics.last(RecordingAnalytics.events).substring(0, 15));

        // Adding the artist closes the menu, shows the saved toast and stores an Artist row with
        // id 1001.
        menu.findViewById(R.id.btn_menu_add_artist).performClick();
        assertFalse(menu.isShowing());
        assertEquals(app().getString(R.string.artist_save), lastToast());
        assertEquals("1001", favourites().get(0).artistId);

        menu = openHomeSongMenu(1);
        menu.findViewById(R.id.btn_menu_go_to_artist).performClick();
        settle();
        assertTrue(current() instanceof FragmentArtist);
        // Go to artist opens FragmentArtist with its static mId set to the song's artist, 1001.
        assertEquals("1001", FragmentArtist.mId);
    }

    @Test
    public void downloadAsksForStorageThenSavesTheSong() throws Exception {
        launch();
        // With write permission denied, the download tap only requests the permission and no file
        // appears.
        shadowOf(app()).denyPermissions(WRITE);
        Dialog menu = openHomeSongMenu(1);
        menu.findViewById(R.id.btn_download_song).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(WRITE, request.requestedPermissions[0]);
        settle();
        File blueHour = new File(dir, "Night Drive - Blue Hour.mp3");
        assertFalse(blueHour.exists());

        shadowOf(app()).grantPermissions(WRITE);
        // Granting is simulated by calling the activity's result callback with the same request
        // code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> app().getString(R.string.download_complete).equals(lastToast()));
        // The file must reach exactly 187 * 32 = 5984 bytes, so a download that is only partly
        // written fails the check.
        assertEquals(187 * 32, blueHour.length());
        ProgressBar progress = menu.findViewById(R.id.pb_download_song);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(100, progress.getProgress());

        playHomeSong(2);
        // The download icon beside the player fetches the playing song, Glass Harbor. The wait
        // also requires activity.mTrackToDownload to be back to null.
        activity.findViewById(R.id.iv_download_song).performClick();
        File glassHarbor = new File(dir, "Night Drive - Glass Harbor.mp3");
        waitFor(() -> glassHarbor.length() == 243 * 32 && activity.mTrackToDownload == null);
    }

    @Test
    public void oneDownloadAtATimeAndAnExistingFileIsNotFetchedAgain() throws Exception {
        launch();
        shadowOf(app()).grantPermissions(WRITE);
        File nightDrive = new File(dir, "Night Drive - Night Drive.mp3");
        // A one-byte file with Night Drive's download name makes the tap report download_exists,
        // and the file stays at 1 byte.
        Files.write(nightDrive.toPath(), new byte[]{7});
        openHomeSongMenu(0).findViewById(R.id.btn_download_song).performClick();
        assertEquals(app().getString(R.string.download_exists), lastToast());

        // Blue Hour starts downloading; tapping Glass Harbor while it runs shows the in-use toast,
        // closes that menu and writes no file.
        openHomeSongMenu(1).findViewById(R.id.btn_download_song).performClick();
        Dialog second = openHomeSongMenu(2);
        second.findViewById(R.id.btn_download_song).performClick();
        assertEquals(app().getString(R.string.download_inuse), lastToast());
        assertFalse(second.isShowing());
        waitFor(() -> app().getString(R.string.download_complete).equals(lastToast()));
        settle();
        assertEquals(1, nightDrive.length());
        assertTrue(new File(dir, "Night Drive - Blue Hour.mp3").exists());
        assertFalse(new File(dir, "Night Drive - Glass Harbor.mp3").exists());

        // Once the first download has finished, the same tap on Glass Harbor downloads it.
        openHomeSongMenu(2).findViewById(R.id.btn_download_song).performClick();
        waitFor(() -> new File(dir, "Night Drive - Glass Harbor.mp3").length() == 243 * 32);
    }

    @Test
    public void myDownloadsListsPlaysOfflineAndDeletes() throws Exception {
        launch();
        // The empty message shows while the folder has no songs.
        activity.onNavigationItemSelected(drawerItem(3));
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_mydownload_message).getVisibility());
        activity.onBackPressed();
        settle();

        // Two mp3 files and one txt file are written, and only the two mp3 files become rows.
        Files.write(new File(dir, "Night Drive - Blue Hour.mp3").toPath(), new byte[64]);
        Files.write(new File(dir, "Loose Track.mp3").toPath(), new byte[64]);
        Files.write(new File(dir, "notes.txt").toPath(), new byte[1]);
        // With no active network, playing from this list must use the local files.
        shadowOf(app().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.onNavigationItemSelected(drawerItem(3));
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_mydownload_message).getVisibility());
        List<View> rows = rows(activity.findViewById(R.id.rv_songs_list));
        assertEquals(2, rows.size());
        View blueHour = withText(rows, R.id.tv_song_name, "Blue Hour");
        // A name containing " - " splits into artist and title, and a name without it is listed
        // under Music.
        assertEquals("Night Drive", text(blueHour, R.id.tv_artist_name));
        View loose = withText(rows, R.id.tv_song_name, "Loose Track");
        assertEquals("Music", text(loose, R.id.tv_artist_name));

        tapAndPlay(blueHour);
        assertEquals(new File(dir, "Night Drive - Blue Hour.mp3").getPath(),
                new File(Config.mCurrentData.get(Config.mCurrentPosition).getAudio()).getPath());

        tapAndPlay(loose);
        // This time the path is checked on PlayerService's own song list at its current index.
        assertEquals(new File(dir, "Loose Track.mp3").getPath(),
                new File(PlayerService.songList.get(PlayerService.mCurrentIndex).getAudio()).getPath());

        blueHour.findViewById(R.id.iv_delete_song).performClick();
        // The positive button of the confirmation removes the file, shows the success toast and
        // leaves one row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(new File(dir, "Night Drive - Blue Hour.mp3").exists());
        assertEquals(app().getString(R.string.delete_success_message), lastToast());
        rows = rows(activity.findViewById(R.id.rv_songs_list));
        assertEquals(1, rows.size());
        assertEquals("Loose Track", text(rows.get(0), R.id.tv_song_name));
    }

    @Test
    public void favouriteArtistsToggleListOpenAndDelete() {
        launch();
        activity.onNavigationItemSelected(drawerItem(4));
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_artist_message_empty).getVisibility());
        activity.onBackPressed();
        settle();

        List<View> home = new ArrayList<>();
        for (int i = 0; i < songs().getChildCount(); i++) {
            home.add(songs().getChildAt(i));
        }
        // Home's titles are upper case here. This song's menu adds the first favourite artist, so
        // the toggle below counts up from 1.
        View rustAndGold = withText(home, R.id.tv_song_title, "RUST AND GOLD");
        rustAndGold.findViewById(R.id.iv_menu_song).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_menu_add_artist).performClick();

        withText(rows(activity.findViewById(R.id.rv_artist_list)), R.id.tv_artist_title, "AURORA LANE").performClick();
        settle();
        assertTrue(current() instanceof FragmentArtist);
        // The favourite item shows in the artist screen's options menu. Each click toggles this
        // artist, taking the count from 1 to 2, back to 1 and to 2 again.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.item_favorite).isVisible());
        shadowOf(activity).clickMenuItem(R.id.item_favorite);
        assertEquals(2, favourites().size());
        shadowOf(activity).clickMenuItem(R.id.item_favorite);
        assertEquals(1, favourites().size());
        shadowOf(activity).clickMenuItem(R.id.item_favorite);
        assertEquals(2, favourites().size());

        activity.onNavigationItemSelected(drawerItem(4));
        settle();
        RecyclerView list = activity.findViewById(R.id.rv_artist_favorite_list);
        assertEquals(2, rows(list).size());
        // Tapping a favourite opens its artist; The Copper Foxes has id 1002.
        withText(rows(list), R.id.tv_custom_artist_mame, "The Copper Foxes").performClick();
        settle();
        assertEquals("1002", FragmentArtist.mId);
        activity.onBackPressed();
        settle();

        list = activity.findViewById(R.id.rv_artist_favorite_list);
        // The rows are collected once before the loop, so each delete icon is tapped on the list
        // as it was first laid out.
        for (View row : rows(list)) {
            row.findViewById(R.id.iv_delete_artist).performClick();
        }
        assertEquals(0, favourites().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_artist_message_empty).getVisibility());
    }

    /**
     * Taps the menu icon on Home's row at the index and returns the latest dialog, the one that
     * tap opened.
     */
    private Dialog openHomeSongMenu(int index) {
        songs().getChildAt(index).findViewById(R.id.iv_menu_song).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the first row whose text view holds exactly the text, and fails the test if no row
     * does.
     */
    private static View withText(List<View> rows, int id, String text) {
        for (View row : rows) {
            if (text(row, id).equals(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private ViewGroup songs() {
        return activity.findViewById(R.id.ly_song_list);
    }

    /**
     * Looks up the drawer's menu item by id, so the test can hand it to onNavigationItemSelected
     * as if it had been tapped.
     */
    private android.view.MenuItem drawerItem(int id) {
        return ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.nav_main)).getMenu().findItem(id);
    }

    private androidx.fragment.app.Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    /**
     * Reads every stored Artist row from the ActiveAndroid table that holds the favourites.
     */
    private static List<Artist> favourites() {
        return new Select().from(Artist.class).execute();
    }
}
