/*
 * Lists tracks that may come from different artists, each row showing the track's name, its own
 * artist name and its image. Tapping a row passes the whole list and the tapped position to
 * setSmallPlayer. Tapping the options icon stores the track in the activity's mTrackToDownload and
 * then opens the song menu for it. It uses the same row layout as the single-artist song list.
 */
package com.lordatra.musicnew.adapters;

import android.net.Uri;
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
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AdapterTopSongItem extends RecyclerView.Adapter<AdapterTopSongItem.SongViewHolder>{
    private ArrayList<Track> mArrayList = new ArrayList<>();
    private ActivityMain mActivity;

    public AdapterTopSongItem(){}

    public AdapterTopSongItem(ArrayList<Track> arrayList, ActivityMain activity){
        mArrayList = arrayList;
        mActivity = activity;
    }

    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView  songTitle;
        public TextView  songSubTitle;
        public SimpleDraweeView artistImage;
        public ImageView songOptions;

        public SongViewHolder(View view ){
            super(view);
            view.setOnClickListener(this);
            songTitle = view.findViewById(R.id.tv_song_name);
            songSubTitle = view.findViewById(R.id.tv_artist_name);
            artistImage = view.findViewById(R.id.f_artist_image);
            songOptions = view.findViewById(R.id.iv_menu_options);
        }

        @Override
        public void onClick(View view) {
            // Passes the full list and the current index. Playback starts from the tapped row in
            // the same order shown here.
            mActivity.setSmallPlayer(mArrayList, getAdapterPosition());
        }
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_song_item, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, int position) {
        final Track track = mArrayList.get(position);
        holder.songTitle.setText(track.getName());
        // The subtitle comes from each track, so rows from different artists show different names.
        holder.songSubTitle.setText(track.getArtist_name());
        holder.artistImage.setImageURI(Uri.parse(track.getImage()));

        // Re-registered on each bind because holders are recycled. The captured track always
        // matches the row currently shown.
        holder.songOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the menu is shown, so the field holds this track when the menu opens.
                mActivity.mTrackToDownload = track;
                mActivity.showSongMenu(track);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Zero rows when the list is null.
        return mArrayList == null ? 0 : mArrayList.size();
    }
}
