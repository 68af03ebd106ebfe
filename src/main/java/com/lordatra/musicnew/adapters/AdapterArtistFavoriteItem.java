/*
 * Shows the artists saved as favorites, each with an image, a name and a delete icon, and opens an
 * artist screen when a row is tapped. Rows are built from pojo Artist objects. Deletion goes
 * through the ActiveAndroid table class model.Artist and matches rows on its artistId column.
 * After a delete, the adapter calls the static getArtistFavoriteList on FragmentArtistFavorite. It
 * never changes its own list or notifies itself, so any refresh is left to that call.
 */
package com.lordatra.musicnew.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Delete;
import com.lordatra.musicnew.R;
import com.lordatra.musicnew.fragments.FragmentArtist;
import com.lordatra.musicnew.fragments.FragmentArtistFavorite;
import com.lordatra.musicnew.pojo.Artist;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AdapterArtistFavoriteItem extends RecyclerView.Adapter<AdapterArtistFavoriteItem.ArtistViewHolder> {
    private FragmentActivity mActivity;
    /**
     * Holds the caller's list by reference once the two-argument constructor runs.
     */
    private ArrayList<Artist> mArrayList = new ArrayList<>();

    public AdapterArtistFavoriteItem() {
    }

    public AdapterArtistFavoriteItem(ArrayList<Artist> arrayList, FragmentActivity activity) {
        mArrayList = arrayList;
        mActivity = activity;
    }

    @NonNull
    @Override
    public ArtistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_artist_favorite_item, parent, false);
        return new ArtistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ArtistViewHolder holder, int position) {
        final Artist artist = mArrayList.get(position);
        holder.artistTitle.setText(artist.getName());
        holder.artistImage.setImageURI(Uri.parse(artist.getImage()));
        // The listener is set again on every bind and captures the final artist, so a recycled row
        // deletes the artist it currently shows and not an earlier one.
        holder.artistDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Delete from database
                new Delete().from(com.lordatra.musicnew.model.Artist.class).where("artistId = ?", artist.getId()).execute();
                // Runs after execute has finished the delete, so anything this call reads from the
                // table no longer holds the artist.
                FragmentArtistFavorite.getArtistFavoriteList();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing when the view asks for items.
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SimpleDraweeView artistImage;
        private TextView artistTitle;
        public ImageView artistDelete;

        public ArtistViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            artistImage = itemView.findViewById(R.id.f_img_artist);
            artistTitle = itemView.findViewById(R.id.tv_custom_artist_mame);
            artistDelete = itemView.findViewById(R.id.iv_delete_artist);
        }

        @Override
        public void onClick(View v) {
            // The artist is looked up by the holder's current adapter position at the moment of
            // the tap.
            Artist artist = mArrayList.get(getAdapterPosition());
            // Passes four values, including the artist's MnId, to FragmentArtist.newInstance.
            FragmentArtist fragment = FragmentArtist.newInstance(artist.getId(), artist.getImage(), artist.getName(), artist.getMnId());
            FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_layout, fragment);
            // Records the swap on the back stack so Back returns to the favorites list.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
