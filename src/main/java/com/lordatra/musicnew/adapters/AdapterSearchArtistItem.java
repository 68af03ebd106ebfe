/*
 * Displays artists as rows, each with an upper-cased name and an image loaded from the artist's
 * image URI string. Tapping a row builds an artist fragment from that artist's id, image, name and
 * mn id and swaps it into the main layout. The swap is added to the back stack, so Back returns to
 * this list.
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

public class AdapterSearchArtistItem extends RecyclerView.Adapter<AdapterSearchArtistItem.ArtistViewHolder> {
    private ArrayList<Artist> mArrayList = new ArrayList<>();
    private FragmentActivity mActivity;

    public AdapterSearchArtistItem(){}

    public AdapterSearchArtistItem(ArrayList<Artist> arrayList, FragmentActivity activity){
        mArrayList = arrayList;
        mActivity = activity;
    }

    public class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView artistTitle;
        private SimpleDraweeView artistImage;

        /**
         * The constructor is private, but onCreateViewHolder can still call it because an
         * enclosing class can reach its nested class's private members.
         */
        private ArtistViewHolder(View view){
            super(view);
            view.setOnClickListener(this);

            artistImage = view.findViewById(R.id.f_img_artist);
            artistTitle = view.findViewById(R.id.tv_artist_title);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it is the row's current index in the list.
            Artist artist = mArrayList.get(getAdapterPosition());
            FragmentArtist fInfo = FragmentArtist.newInstance(artist.getId(), artist.getImage(), artist.getName(), artist.getMnId());
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
            // replace removes whatever fragment currently fills main_layout. addToBackStack(null)
            // records the swap without a name so Back can reverse it.
            ft.replace(R.id.main_layout, fInfo);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @NonNull
    @Override
    public ArtistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_home_artist_item, parent, false);
        return new ArtistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ArtistViewHolder holder, int position) {
        Artist artist = mArrayList.get(position);
        // toUpperCase with no argument uses the device's default locale.
        holder.artistTitle.setText(artist.getName().toUpperCase());
        holder.artistImage.setImageURI(Uri.parse(artist.getImage()));
    }

    @Override
    public int getItemCount() {
        // Zero rows when the constructor was given a null list.
        return mArrayList == null ? 0 : mArrayList.size();
    }
}
