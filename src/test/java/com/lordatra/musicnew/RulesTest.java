/*
 * Checks app rules that need no activity: toggling favourite artists, turning site song JSON into
 * Track lists, cutting featured tracks and picking one per artist, and formatting durations and
 * image sizes. It runs under Robolectric only to get an application Context for the favourites.
 * The track(), ids() and names() helpers build bare tracks and pull one field from each, so
 * results compare as plain string lists.
 */
package com.lordatra.musicnew;

import android.content.Context;

import com.google.gson.Gson;
import com.lordatra.musicnew.extras.Utils;
import com.lordatra.musicnew.pojo.Artist;
import com.lordatra.musicnew.pojo.DataMNSongs;
import com.lordatra.musicnew.pojo.DataTrack;
import com.lordatra.musicnew.pojo.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void addArtistTogglesTheFavourite() {
        Context context = RuntimeEnvironment.getApplication();
        Artist artist = new Artist();
        artist.setId("7");
        artist.setName("Seven");
        artist.setMnId("70");
        // AddArtist returns true when it adds the artist and false when the artist was already a
        // favourite and is removed, and VerifyArtistFavorite follows each toggle.
        assertTrue(Utils.AddArtist(context, artist));
        assertTrue(Utils.VerifyArtistFavorite("7"));
        assertFalse(Utils.AddArtist(context, artist));
        assertFalse(Utils.VerifyArtistFavorite("7"));

        // The overload taking separate fields toggles the same way; its return value is not
        // checked.
        Utils.AddArtist(context, "8", "Eight", "img", null);
        assertTrue(Utils.VerifyArtistFavorite("8"));
        Utils.AddArtist(context, "8", "Eight", "img", null);
        assertFalse(Utils.VerifyArtistFavorite("8"));
    }

    @Test
    public void siteSongsKeepTheServerOrderOrSortByName() {
        // Template for one song with id, song, artist, artistId, duration and image1.
        String song = "{\"id\":\"%s\",\"song\":\"%s\",\"artist\":\"A\",\"artistId\":\"9\",\"duration\":\"%s\",\"image1\":\"i-1.jpg\"}";
        DataMNSongs data = new Gson().fromJson("{\"songs\":[" + String.format(song, "1", "Zed", "30") + ","
                + String.format(song, "2", "Alpha", "20") + "," + String.format(song, "3", "Moth", "10") + "]}", DataMNSongs.class);
        // With false the server order is kept (Zed, Alpha, Moth), and with true the songs sort by
        // name (Alpha, Moth, Zed). artistId maps to artist_id, id to MnId, and the text "30" to
        // the int 30.
        ArrayList<Track> popular = data.getTracks(false);
        assertEquals(Arrays.asList("Zed", "Alpha", "Moth"), names(popular));
        assertEquals("9", popular.get(0).getArtist_id());
        assertEquals("1", popular.get(0).getMnId());
        assertEquals(30, popular.get(0).getDuration());
        assertEquals(Arrays.asList("Alpha", "Moth", "Zed"), names(data.getTracks(true)));
    }

    @Test
    public void featuredTracksCutToNAndOneSongPerArtist() {
        DataTrack data = new DataTrack();
        // Artist ids run a, a, b, c, b, so two artists repeat.
        data.setResults(new ArrayList<>(Arrays.asList(track("1", "a"), track("2", "a"), track("3", "b"), track("4", "c"), track("5", "b"))));
        // getResults(2) keeps the first two in order, ids 1 and 2, and a limit above the size, 15,
        // returns all 5.
        assertEquals(Arrays.asList("1", "2"), ids(data.getResults(2)));
        assertEquals(5, data.getResults(15).size());
        // One track per artist, the first of each: a gives 1, b gives 3 and c gives 4. The
        // comparison uses sets, so order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("1", "3", "4")), new HashSet<>(ids(data.getArtist())));
    }

    @Test
    public void durationTextAndImageSizes() {
        // Seconds become mm:ss, so 605 = 10 × 60 + 5 gives "10:05". Minutes are not capped: 3600
        // gives "60:00".
        assertEquals("00:00", Utils.getTotalDuration(0));
        assertEquals("00:59", Utils.getTotalDuration(59));
        assertEquals("01:00", Utils.getTotalDuration(60));
        assertEquals("10:05", Utils.getTotalDuration(605));
        assertEquals("60:00", Utils.getTotalDuration(3600));

        // The trailing number is replaced by the requested size. Sizes 1, 2, 3, 5 and 7 are
        // accepted, 4 gives "", and a null or empty name gives "".
        assertEquals("a-1.jpg", Utils.ReplaceImage("a-3.jpg", 1));
        assertEquals("a-2.jpg", Utils.ReplaceImage("a-3.jpg", 2));
        assertEquals("a-2.jpg", Utils.ReplaceImage("a-1.jpg", 2));
        assertEquals("a-3.jpg", Utils.ReplaceImage("a-1.jpg", 3));
        assertEquals("a-5.jpg", Utils.ReplaceImage("a-1.jpg", 5));
        assertEquals("a-7.jpg", Utils.ReplaceImage("a-1.jpg", 7));
        assertEquals("", Utils.ReplaceImage("a-1.jpg", 4));
        assertEquals("", Utils.ReplaceImage(null, 1));
        assertEquals("", Utils.ReplaceImage("", 1));
    }

    private static Track track(String id, String artistId) {
        Track track = new Track();
        track.setId(id);
        track.setArtist_id(artistId);
        return track;
    }

    private static List<String> ids(List<Track> tracks) {
        List<String> ids = new ArrayList<>();
        for (Track t : tracks) {
            ids.add(t.getId());
        }
        return ids;
    }

    private static List<String> names(List<Track> tracks) {
        List<String> names = new ArrayList<>();
        for (Track t : tracks) {
            names.add(t.getName());
        }
        return names;
    }
}
