/*
 * Lists an album's tracks, each with a number starting at 1, a title and the shared artist name,
 * and passes taps on to ActivityMain. A tap on a row hands the whole track list and the tapped
 * position to setSmallPlayer. A tap on the menu icon stores the track on the activity and then
 * asks the activity to show the song menu. The host has to be an ActivityMain because both actions
 * use its members.
 */
package com.lordatra.musicnew.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.musicnew.ActivityMain;
import com.lordatra.musicnew.R;
import com.lordatra.musicnew.pojo.Track;

import java.util.ArrayList;

public class AdapterAlbumSongItem extends RecyclerView.Adapter<AdapterAlbumSongItem.SongViewHolder> {
    private ActivityMain mActivity;
    /**
     * Replaced by the caller's list in the three-argument constructor; a null list gives zero rows
     * through getItemCount.
     */
    private ArrayList<Track> mArrayList = new ArrayList<>();
    private String artistName;

    public AdapterAlbumSongItem() {
    }

    public AdapterAlbumSongItem(ArrayList<Track> arrayList, ActivityMain activity, String artistName) {
        mArrayList = arrayList;
        mActivity = activity;
        this.artistName = artistName;
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_album_song_item, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, int position) {
        final Track track = mArrayList.get(position);
        holder.songTitle.setText(track.getName());
        // Every row shows the one artist name given to the constructor, not a value read from the
        // track.
        holder.artistTitle.setText(artistName);
        // Positions start at 0, so the first row shows 1 and the tenth shows 10. Appending the
        // empty string turns the number into text for setText.
        holder.songIndex.setText((position + 1) + "");
        // The listener is replaced on every bind, so a recycled row always acts on the track it
        // currently shows.
        holder.songMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before showSongMenu runs, so mTrackToDownload already holds this track while
                // its menu is open.
                mActivity.mTrackToDownload = track;
                mActivity.showSongMenu(track);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView songTitle, artistTitle, songIndex;
        public ImageView songMenu;

        public SongViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            songTitle = itemView.findViewById(R.id.tv_song_title);
            artistTitle = itemView.findViewById(R.id.tv_artist_title);
            songIndex = itemView.findViewById(R.id.tv_song_index);
            songMenu = itemView.findViewById(R.id.iv_menu_options);
        }

        @Override
        public void onClick(View v) {
            // Passes the full list plus the tapped index instead of a single track.
            mActivity.setSmallPlayer(mArrayList, getAdapterPosition());
        }
    }
}
