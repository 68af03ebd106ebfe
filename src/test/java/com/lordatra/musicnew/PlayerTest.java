package com.lordatra.musicnew;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.services.PlayerService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class PlayerTest extends AppTestBase {

    @Test
    public void homeListsFeaturedSongsArtistsAndGenres() {
        launch();
        ViewGroup songs = activity.findViewById(R.id.ly_song_list);
        assertEquals(15, songs.getChildCount());
        assertEquals("NIGHT DRIVE", text(songs.getChildAt(0), R.id.tv_song_title));
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rv_genre_list)).getAdapter().getItemCount() == 4);
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.rv_artist_list)).getAdapter().getItemCount());
    }

    @Test
    public void tappingASongPlaysIt() {
        launch();
        playHomeSong(1);
        PlayerService service = runStartedServices();
        assertNotNull(service);
        waitFor(() -> PlayerService.isPlaying);
        assertEquals("BLUE HOUR".toLowerCase(), text(activity, R.id.tv_player_small_song).toLowerCase());
        assertEquals(1, Config.mCurrentPosition);
    }

    private static String text(android.app.Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }
}
