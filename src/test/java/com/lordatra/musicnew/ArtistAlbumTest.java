/*
 * Drives the artist, artist-songs, albums-list and album screens against the stub server by
 * tapping views, pressing back and using the search field. Each test first makes a tap while the
 * server answers 500 and checks for the error toast. It then goes back, repeats the tap against
 * the working server and waits on the lists' adapter counts. The helpers read those counts, find
 * the sort popup's window and collect row texts after forcing layout.
 */
package com.lordatra.musicnew;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.fragments.FragmentAlbum;
import com.lordatra.musicnew.fragments.FragmentAlbumsList;
import com.lordatra.musicnew.fragments.FragmentArtist;
import com.lordatra.musicnew.fragments.FragmentArtistSongs;
import com.lordatra.musicnew.services.PlayerService;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ArtistAlbumTest extends AppTestBase {

    @Test
    public void catalogueArtistFromTheBigPlayerWithSongsAlbumsAndSimilarArtists() throws Exception {
        launch();
        playHomeSong(0);
        // Every request fails during this first attempt, so the error toast must show and the
        // loading dialog must close before the normal server comes back.
        whileServerAnswers(500, () -> tapForError(R.string.error_list_song, () -> {
            activity.findViewById(R.id.tv_big_player_artist).performClick();
            advance(1000);
        }));
        // Leaves the failed attempt, and settle lets pending calls finish before the retry.
        activity.onBackPressed();
        settle();
        activity.findViewById(R.id.tv_big_player_artist).performClick();
        advance(1000);
        // Waits on adapter counts rather than laid-out children, so no layout pass is needed while
        // polling.
        waitFor(() -> count(R.id.rv_artists_list) == 5 && count(R.id.rv_albums_list) == 2);
        assertTrue(current() instanceof FragmentArtist);
        assertEquals("Aurora Lane", text(activity.findViewById(R.id.main_layout), R.id.tv_artist_title));
        // ly_songs_list holds one child per row: 12 here, while the full list opened by
        // btn_more_songs has 13.
        assertEquals(12, ((ViewGroup) activity.findViewById(R.id.ly_songs_list)).getChildCount());

        activity.findViewById(R.id.btn_more_songs).performClick();
        waitFor(() -> count(R.id.rv_artist_song_list) == 13);
        assertTrue(current() instanceof FragmentArtistSongs);
        // For this catalogue artist the sort button is expected to be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_sort_song_list).getVisibility());

        activity.onBackPressed();
        settle();
        activity.findViewById(R.id.btn_more_albums).performClick();
        waitFor(() -> count(R.id.rv_albums_list) == 2 && current() instanceof FragmentAlbumsList);
        RecyclerView grid = activity.findViewById(R.id.rv_albums_list);
        // The albums list is a three-column staggered grid, and rows lays it out 1080 wide before
        // the first cell is read.
        assertEquals(3, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Night Drive", text(rows(grid).get(0), R.id.tv_custom_album_mame));
    }

    @Test
    public void siteArtistFromSearchWithSortedSongList() throws Exception {
        launch();
        RecyclerView artists = searchSiteArtist();
        whileServerAnswers(500, () -> tapForError(R.string.error_list_song, () -> rows(artists).get(0).performClick()));
        activity.onBackPressed();
        openSiteArtist();
        advance(1000);
        waitFor(() -> count(R.id.rv_artists_list) == 3 && count(R.id.rv_albums_list) == 2);
        // The static mMnArtistId holds the id of the site artist opened from search.
        assertEquals("501", FragmentArtist.mMnArtistId);
        assertEquals(12, ((ViewGroup) activity.findViewById(R.id.ly_songs_list)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_more_songs).getVisibility());

        activity.findViewById(R.id.btn_more_songs).performClick();
        waitFor(() -> count(R.id.rv_artist_song_list) == 13);
        assertEquals("Satellite Heart", songNames().get(0));
        // Item 1 of the popup puts the names in alphabetical order, and item 0 restores the
        // original order with Satellite Heart first.
        sortBy(1);
        assertEquals(Arrays.asList("Blue Hour", "Blue Letters", "Cinnamon Rain"), songNames().subList(0, 3));
        sortBy(0);
        assertEquals("Satellite Heart", songNames().get(0));
    }

    @Test
    public void albumOfEitherCatalogueListsItsTracksAndPlays() throws Exception {
        launch();
        // Opens the artist from Home's artist list, whose titles are upper case, rather than
        // through search.
        for (View row : rows(activity.findViewById(R.id.rv_artist_list))) {
            if (text(row, R.id.tv_artist_title).equals("AURORA LANE")) {
                row.performClick();
            }
        }
        waitFor(() -> count(R.id.rv_albums_list) == 2);
        // Album 1 is tapped while the server fails, and album 0 is then opened normally.
        openAlbumWhileTheServerFails(1);
        rows(activity.findViewById(R.id.rv_albums_list)).get(0).performClick();
        waitFor(() -> count(R.id.rv_album_song_list) == 7);
        assertTrue(current() instanceof FragmentAlbum);
        View play = activity.findViewById(R.id.ib_album_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        tapAndPlay(play);
        // Playing the album makes its 7 tracks the current queue, with the current position on
        // Night Drive.
        assertEquals("Night Drive", Config.mCurrentData.get(Config.mCurrentPosition).getName());
        assertEquals(7, Config.mCurrentData.size());
        assertEquals("Aurora Lane", text(activity.findViewById(android.R.id.content), R.id.tv_player_small_artist));

        // Repeats the album check for the site artist found by search, with the failing and
        // working album indexes swapped.
        openSiteArtist();
        waitFor(() -> count(R.id.rv_albums_list) == 2);
        openAlbumWhileTheServerFails(0);
        rows(activity.findViewById(R.id.rv_albums_list)).get(1).performClick();
        waitFor(() -> current() instanceof FragmentAlbum && count(R.id.rv_album_song_list) == 6);
        assertEquals("Satellite Heart", text(rows(activity.findViewById(R.id.rv_album_song_list)).get(1), R.id.tv_song_title));
    }

    private void openSiteArtist() {
        rows(searchSiteArtist()).get(0).performClick();
    }

    /**
     * Setting the text alone does not search: firing IME_ACTION_SEARCH does. The helper then waits
     * until exactly one artist result is in the adapter.
     */
    private RecyclerView searchSiteArtist() {
        EditText field = activity.findViewById(R.id.et_search_field);
        field.setText("aurora");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(R.id.rv_search_artist_list) == 1);
        return activity.findViewById(R.id.rv_search_artist_list);
    }

    /** Taps the artist's album at the index while the server answers 500, then goes back to the artist. */
    private void openAlbumWhileTheServerFails(int index) throws Exception {
        // whileServerAnswers stops the stub server, serves the error status on its port, and
        // restarts the stub afterwards even if the steps throw.
        whileServerAnswers(500, () -> tapForError(R.string.error_list_song, () -> rows(activity.findViewById(R.id.rv_albums_list)).get(index).performClick()));
        activity.onBackPressed();
        settle();
    }

    /** Taps the sort button and the given item of the popup it opens. */
    private void sortBy(int item) {
        activity.findViewById(R.id.btn_sort_song_list).performClick();
        settle();
        // The popup has its own window, so its root is taken as the last of WindowManagerGlobal's
        // root views instead of being searched for in the activity.
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        View popup = windows.getRootView(names[names.length - 1]);
        ListView list = find(popup, ListView.class);
        // performItemClick takes the item's view, position and id, and the position is passed
        // again as the id.
        list.performItemClick(list.getChildAt(item), item, item);
        settle();
    }

    /**
     * Depth-first search that returns the first view of the type, the root itself included, or
     * null if there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private List<String> songNames() {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity.findViewById(R.id.rv_artist_song_list))) {
            names.add(text(row, R.id.tv_song_name));
        }
        return names;
    }

    private int count(int listId) {
        RecyclerView list = activity.findViewById(listId);
        // Returns -1 when the list is not on screen or has no adapter yet, so a wait on a count
        // keeps polling instead of throwing a null pointer.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }
}
