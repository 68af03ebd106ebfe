/*
 * Shows pojo Artist objects as rows with an image and a name, and opens FragmentArtist on tap. It
 * reuses the home artist row layout but shows the name as given, not in upper case. It also passes
 * the artist's MnId along with the id, image and name. RecyclerView inflates rows in
 * onCreateViewHolder and fills them in onBindViewHolder, and each ArtistViewHolder looks up its
 * own artist when tapped.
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
import com.lordatra.musicnew.fragments.FragmentArtist;
import com.lordatra.musicnew.pojo.Artist;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AdapterArtistItem extends RecyclerView.Adapter<AdapterArtistItem.ArtistViewHolder> {
    private FragmentActivity mActivity;
    private ArrayList<Artist> mArrayList = new ArrayList<>();

    public AdapterArtistItem() {
    }

    /**
     * Takes the activity first and the list second, the reverse of AdapterArtistFavoriteItem. The
     * list is kept by reference.
     */
    public AdapterArtistItem(FragmentActivity activity, ArrayList<Artist> mArrayList) {
        this.mArrayList = mArrayList;
        mActivity = activity;
    }

    @NonNull
    @Override
    public ArtistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Same row layout as AdapterArtistHomeItem, so the view ids f_img_artist and
        // tv_artist_title must exist in it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_home_artist_item, parent, false);
        return new ArtistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ArtistViewHolder holder, int position) {
        Artist artist = mArrayList.get(position);
        holder.artistTitle.setText(artist.getName());
        holder.artistImage.setImageURI(Uri.parse(artist.getImage()));
    }

    @Override
    public int getItemCount() {
        // Zero rows for a null list.
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SimpleDraweeView artistImage;
        private TextView artistTitle;

        private ArtistViewHolder(@NonNull View itemView) {
            super(itemView);
            // The holder listens to its own row, so clicks are handled in onClick below.
            itemView.setOnClickListener(this);
            artistImage = itemView.findViewById(R.id.f_img_artist);
            artistTitle = itemView.findViewById(R.id.tv_artist_title);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it follows any moves made since the row was
            // bound.
            Artist artist = mArrayList.get(getAdapterPosition());
            // Four-argument newInstance: id, image, name and MnId, in that order.
            FragmentArtist fragment = FragmentArtist.newInstance(artist.getId(), artist.getImage(), artist.getName(), artist.getMnId());
            FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_layout, fragment);
            transaction.addToBackStack(null);
            // Commits after addToBackStack, so Back returns to this list.
            transaction.commit();
        }
    }
}
