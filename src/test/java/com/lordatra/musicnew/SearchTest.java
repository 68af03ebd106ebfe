/*
 * Robolectric tests of the search flow. Each test calls start first, so the country and
 * search-permission answers that choose the search mode are known before any query is typed. A
 * query goes in through the toolbar search icon and the search field's IME action. The tests then
 * wait on the fragment shown in main_layout and on the row counts of the two result layouts: site
 * songs in ly_search_mn_song_list and catalogue songs in ly_search_song_list. assertAutoPlays
 * follows a tapped site song through to PlayerService's static state once the opened list has
 * loaded.
 */
package com.lordatra.musicnew;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.fragments.FragmentAlbum;
import com.lordatra.musicnew.fragments.FragmentArtistSongs;
import com.lordatra.musicnew.fragments.FragmentHome;
import com.lordatra.musicnew.fragments.FragmentSearch;
import com.lordatra.musicnew.services.PlayerService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestBase {

    @Test
    public void searchListsCatalogueAndSiteResultsAndASiteSongPlaysFromItsAlbum() throws Exception {
        start();
        EditText field = activity.findViewById(R.id.et_search_field);
        tapSearchIcon();
        assertEquals(View.VISIBLE, field.getVisibility());
        // A search with the field still empty must leave FragmentHome in place rather than open
        // the results.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertTrue(shown() instanceof FragmentHome);
        field.setText("aurora");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for the fragment and for both result lists to fill: 13 site rows and 3 catalogue
        // rows for "aurora".
        waitFor(() -> shown() instanceof FragmentSearch && siteSongs().getChildCount() == 13 && catalogueSongs().getChildCount() == 3);
        assertEquals(activity.getString(R.string.result_for) + " aurora", text(activity.findViewById(R.id.main_layout), R.id.tv_search_result));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_search_artist_list)).getAdapter().getItemCount());
        // The search row's label is matched in capitals, while the player is later checked for the
        // name "Blue Hour".
        tapSong(siteSongs(), "BLUE HOUR");
        waitFor(() -> shown() instanceof FragmentAlbum);
        // Tapping a site song opens its album rather than playing from the results, and the same
        // song must then play at index 1 of the album's list.
        assertAutoPlays(R.id.rv_album_song_list, "Blue Hour", 1);

        // While the server answers with status 500, a search must still end on FragmentSearch with
        // the latest dialog no longer showing.
        whileServerAnswers(500, () -> {
            search("glass");
            waitFor(() -> shown() instanceof FragmentSearch && !ShadowDialog.getLatestDialog().isShowing());
        });
    }

    @Test
    public void secondTapOnTheSearchIconSearchesAndASingleOpensItsArtistSongs() {
        start();
        tapSearchIcon();
        ((EditText) activity.findViewById(R.id.et_search_field)).setText("mila");
        // The first tap only reveals the field; the second tap, with text in the field, runs the
        // search without the keyboard action.
        tapSearchIcon();
        waitFor(() -> shown() instanceof FragmentSearch && siteSongs().getChildCount() == 2);
        tapSong(siteSongs(), "BLUE UMBRELLA");
        // A song that is a single opens FragmentArtistSongs instead of an album.
        waitFor(() -> shown() instanceof FragmentArtistSongs);
        assertAutoPlays(R.id.rv_artist_song_list, "Blue Umbrella", 1);
    }

    @Test
    public void theUsEsLuCountriesOrASearchBanGetOnlyThirtyCatalogueTracks() {
        server.countryCode = "US";
        start();
        search("aurora");
        waitFor(() -> catalogueSongs().getChildCount() == 13);
        // The activity is torn down and the cached country overwritten, so the second start must
        // fetch the country again and receive FR with search turned off.
        controller.pause().stop().destroy();
        Config.getPreference().putString("CACHE_COUNTRY", "");
        server.countryCode = "FR";
        server.canSearch = false;
        start();
        search("aurora");
        waitFor(() -> catalogueSongs().getChildCount() == 13);
        // With search off, the artist section and its heading are hidden and the site list stays
        // empty.
        for (int id : new int[] {R.id.ly_artist_search_list, R.id.tv_search_artist}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertEquals(0, siteSongs().getChildCount());
    }

    /** Launches the app and waits for its country and upgrade answers, which choose the search mode. */
    private void start() {
        // CanSearch is set to the opposite of the server's flag, so the closing wait cannot pass
        // until the app has stored the server's answer.
        Config.mCountryCode = "?";
        Config.CanSearch = !server.canSearch;
        launch();
        waitFor(() -> Config.mCountryCode.equals(server.countryCode) && Config.CanSearch == server.canSearch);
    }

    private void tapSearchIcon() {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_search, 0);
        idle();
    }

    private void search(String query) {
        tapSearchIcon();
        EditText field = activity.findViewById(R.id.et_search_field);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /**
     * Clicks every row whose song name equals name exactly. When nothing matches, nothing is
     * clicked, and the caller's next wait is what fails.
     */
    private void tapSong(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tv_song_name).equals(name)) {
                list.getChildAt(i).performClick();
            }
        }
    }

    private void assertAutoPlays(int list, String name, int index) {
        // The opened list must hold more than index items before the song at index can play.
        waitFor(() -> ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount() > index);
        // Time moves on in two steps, 250 ms then 2000 ms, so delayed work posted by the opened
        // screen can run before the services started by it are run.
        advance(250);
        advance(2000);
        runStartedServices();
        waitFor(() -> PlayerService.isPlaying);
        assertEquals(index, PlayerService.mCurrentIndex);
        assertEquals(name, PlayerService.songList.get(index).getName());
    }

    private ViewGroup siteSongs() {
        return activity.findViewById(R.id.ly_search_mn_song_list);
    }

    private ViewGroup catalogueSongs() {
        return activity.findViewById(R.id.ly_search_song_list);
    }

    private Fragment shown() {
        // Null until a fragment has been added to main_layout.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
