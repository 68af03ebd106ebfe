/*
 * Shows a list of albums as rows with a cover image, name and release date, and opens an album
 * screen when a row is tapped. The three-argument constructor supplies the list and the host
 * activity; RecyclerView then calls onCreateViewHolder to inflate each row and onBindViewHolder to
 * fill it. Each AlbumViewHolder handles clicks on its own row. The artist name is never shown in a
 * row and is only handed on to FragmentAlbum.
 */
package com.lordatra.musicnew.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.musicnew.R;
import com.lordatra.musicnew.fragments.FragmentAlbum;
import com.lordatra.musicnew.pojo.Album;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AdapterAlbumItem extends RecyclerView.Adapter<AdapterAlbumItem.AlbumViewHolder> {
    private FragmentActivity mActivity;
    /**
     * Starts empty, but the three-argument constructor replaces it with the caller's own list
     * rather than a copy.
     */
    private ArrayList<Album> mArrayList = new ArrayList<>();

    private String artistName;

    public AdapterAlbumItem() {
    }

    public AdapterAlbumItem(ArrayList<Album> arrayList, FragmentActivity activity, String artistName) {
        mArrayList = arrayList;
        mActivity = activity;
        this.artistName = artistName;
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_album_item, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        final Album album = mArrayList.get(position);
        holder.albumTitle.setText(album.getName());
        holder.albumSubTitle.setText(album.getReleasedate());
        // The image string is parsed into a Uri, and the SimpleDraweeView loads the picture from
        // it.
        holder.albumImage.setImageURI(Uri.parse(album.getImage()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never asked for an item that
        // does not exist.
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SimpleDraweeView albumImage;
        private TextView albumTitle, albumSubTitle;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            // The holder is its own click listener, so each tap resolves its album through
            // getAdapterPosition at click time instead of keeping the album from the last bind.
            itemView.setOnClickListener(this);
            albumImage = itemView.findViewById(R.id.f_img_album);
            albumTitle = itemView.findViewById(R.id.tv_custom_album_mame);
            albumSubTitle = itemView.findViewById(R.id.tv_custom_artist_mame);
        }

        @Override
        public void onClick(View v) {
            FragmentAlbum fragment = FragmentAlbum.newInstance(mArrayList.get(getAdapterPosition()), artistName);
            FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
            // Puts the album screen in place of the current one in main_layout. Adding it to the
            // back stack lets Back return to this list.
            transaction.replace(R.id.main_layout, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
