/*
 * Lists downloaded tracks in a RecyclerView, each row showing a 1-based index, the track name and
 * the artist. Tapping a row hands the whole list and the tapped position to the activity's
 * setSmallPlayer. Tapping the delete icon opens a confirmation dialog; on OK it deletes the
 * track's file from the download directory and refreshes. The adapter and every holder it creates
 * share one list and one activity, so the two-argument constructor must be used; the no-argument
 * one leaves the activity null.
 */
package com.lordatra.musicnew.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.musicnew.ActivityMain;
import com.lordatra.musicnew.R;
import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.fragments.FragmentMyDownloads;
import com.lordatra.musicnew.pojo.Track;

import java.io.File;
import java.util.ArrayList;

public class AdapterDownSongRow extends RecyclerView.Adapter<AdapterDownSongRow.DownSongViewHolder> {
    /**
     * Starts empty, so an adapter built with the no-argument constructor reports zero items. The
     * two-argument constructor keeps a reference to the caller's list, not a copy.
     */
    private ArrayList<Track> mArrayList = new ArrayList<>();
    private ActivityMain mActivity;

    public AdapterDownSongRow(){}

    public AdapterDownSongRow(ArrayList<Track> arrayList, ActivityMain activity){
        mArrayList = arrayList;
        mActivity = activity;
    }

    /**
     * Non-static inner class, so its click handler can read the adapter's list and activity.
     */
    public class DownSongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView songIndex;
        public TextView songTitle;
        public TextView artistTitle;
        public ImageView deleteSong;

        public DownSongViewHolder(View view){
            super(view);
            // The whole row is the click target; the delete icon gets its own listener in
            // onBindViewHolder.
            view.setOnClickListener(this);
            songIndex   = view.findViewById(R.id.tv_song_index);
            songTitle   = view.findViewById(R.id.tv_song_name);
            artistTitle = view.findViewById(R.id.tv_artist_name);
            deleteSong = view.findViewById(R.id.iv_delete_song);
        }

        @Override
        public void onClick(View view) {
           // getAdapterPosition gives the row's current index, not the one it was bound at. It is
           // RecyclerView.NO_POSITION (-1) while the row is being removed.
           mActivity.setSmallPlayer(mArrayList, getAdapterPosition());
        }
    }

    @NonNull
    @Override
    public DownSongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_down_song_item, parent, false);
        return new DownSongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DownSongViewHolder holder, final int position) {
        final Track track = mArrayList.get(position);
        // Positions are 0-based, so position 0 shows "1" and position 9 shows "10".
        holder.songIndex.setText(String.valueOf(position+1));
        holder.songTitle.setText(track.getName());
        holder.artistTitle.setText(track.getArtist_name());

        // A new listener is set on every bind because holders are recycled. It captures this
        // bind's track and replaces the listener left by an earlier row.
        holder.deleteSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(mActivity.getResources().getString(R.string.app_name));
                builder.setMessage(mActivity.getResources().getString(R.string.delete_song_message));
                builder.setPositiveButton(mActivity.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The local file name is appended straight onto the directory string with
                        // no separator added. For example, "/dir/" plus "a.mp3" gives
                        // "/dir/a.mp3".
                        File fileToDelete = new File(Config.DOWNLOAD_FULL_DIRECTORY + track.getLocalFile());
                        // File.delete returns false when the file is missing or cannot be removed.
                        // In that case no message appears and nothing is refreshed.
                        if(fileToDelete.delete()){
                            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.delete_success_message), Toast.LENGTH_LONG).show();
                            // Runs only after a successful delete. It calls the downloads
                            // fragment's static getSongList first, then rebinds every row.
                            FragmentMyDownloads.getSongList();
                            notifyDataSetChanged();
                        }
                    }
                });

                // Cancel adds no action; the dialog's button press dismisses it.
                builder.setNegativeButton(mActivity.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reports zero rows instead of throwing when the constructor was given a null list.
        return mArrayList == null ? 0 : mArrayList.size();
    }
}
