/*
 * Shows the tracks of the player's playlist, each row with its name, its artist, and either the
 * track image or a 1-based index when there is no image. The position passed to the constructor
 * marks one row with a highlight colour; every other row gets the normal item background. Tapping
 * a row passes only its position to the activity's setSmallPlayer and then calls
 * hidePlayerPlaylist.
 */
package com.lordatra.musicnew.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.musicnew.ActivityMain;
import com.lordatra.musicnew.R;
import com.lordatra.musicnew.pojo.Track;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AdapterPlaylistSong extends RecyclerView.Adapter<AdapterPlaylistSong.PlaylistSongHolder> {
    private ArrayList<Track> mArrayList = new ArrayList<>();
    private ActivityMain mActivity;
    /**
     * Index of the highlighted row. It is set only in the constructor, so moving the highlight
     * needs a new adapter.
     */
    private int mPosition;


    public AdapterPlaylistSong(){}

    public AdapterPlaylistSong(ArrayList<Track> arrayList, ActivityMain activity, int position){
        mArrayList = arrayList;
        mActivity = activity;
        mPosition = position;
    }

    public class PlaylistSongHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView  songTitle;
        public TextView  artistTitle;
        public SimpleDraweeView artistImage;
        public TextView trackIndex;

        public LinearLayout songSelected;


        public PlaylistSongHolder(View view ){
            super(view);
            view.setOnClickListener(this);
            songTitle   = view.findViewById(R.id.tv_song_name);
            artistTitle = view.findViewById(R.id.tv_artist_name);
            songSelected = view.findViewById(R.id.ly_song_selected);
            artistImage = view.findViewById(R.id.f_artist_image);
            trackIndex = view.findViewById(R.id.tv_track_index);
        }

        @Override
        public void onClick(View view) {
            // Only the index is passed, not the list. setSmallPlayer runs before the playlist view
            // is hidden.
            mActivity.setSmallPlayer(getAdapterPosition());
            mActivity.hidePlayerPlaylist();
        }
    }

    @NonNull
    @Override
    public PlaylistSongHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_playlist_song, parent, false);
        return new PlaylistSongHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistSongHolder holder, int position) {
        final Track track = mArrayList.get(position);
        holder.songTitle.setText(track.getName());
        holder.artistTitle.setText(track.getArtist_name());

        // The image and the index share one slot, and each branch shows one and hides the other.
        // Both states are set explicitly because a recycled holder keeps the visibility of the row
        // it last showed. Without this, an image row reused for an image-less track would keep its
        // image.
        if(track.getImage() != null){
            holder.trackIndex.setVisibility(View.GONE);
            holder.artistImage.setVisibility(View.VISIBLE);
            holder.artistImage.setImageURI(Uri.parse(track.getImage()));
        }
        else {
            holder.artistImage.setVisibility(View.GONE);
            holder.trackIndex.setVisibility(View.VISIBLE);
            holder.trackIndex.setText(String.valueOf(position+1));
        }

        // Both colours are set for the same recycling reason. For example, with mPosition 2 only
        // the third row gets colorPrimaryDark.
        if(mPosition == position)
            holder.songSelected.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorPrimaryDark));
        else
            holder.songSelected.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_background_item_2));

    }

    @Override
    public int getItemCount() {
        // Reports zero rows when the list is null.
        return mArrayList == null ? 0 : mArrayList.size();
    }


}
