/*
 * Shows genres as cards, each with its name in upper case and an image, and opens FragmentGenre
 * for the tapped genre. The list passed in is used directly. RecyclerView inflates
 * custom_home_genre_item rows and fills them in onBindViewHolder. Each CategoryViewHolder handles
 * its own clicks by looking up the genre at its current position. AdapterCategoryItem follows the
 * same flow but uses a different row layout.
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
import com.lordatra.musicnew.fragments.FragmentGenre;
import com.lordatra.musicnew.pojo.Genre;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AdapterCategoryHomeItem extends RecyclerView.Adapter<AdapterCategoryHomeItem.CategoryViewHolder> {
    private FragmentActivity mActivity;
    /**
     * Replaced by the caller's list in the two-argument constructor; null gives zero rows.
     */
    private ArrayList<Genre> mArrayList = new ArrayList<>();

    public AdapterCategoryHomeItem() {
    }

    public AdapterCategoryHomeItem(FragmentActivity activity, ArrayList<Genre> arrayList) {
        mArrayList = arrayList;
        mActivity = activity;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_home_genre_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        Genre genre = mArrayList.get(position);
        // Upper-cases with the default locale; the stored genre name is not changed.
        holder.genreTitle.setText(genre.getName().toUpperCase());
        holder.genreImage.setImageURI(Uri.parse(genre.getImage()));
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public SimpleDraweeView genreImage;
        public TextView genreTitle;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            // The holder is its own listener, so a tap resolves its genre through
            // getAdapterPosition in onClick.
            itemView.setOnClickListener(this);
            genreImage = itemView.findViewById(R.id.f_img_genre);
            genreTitle = itemView.findViewById(R.id.tv_genre_title);
        }

        @Override
        public void onClick(View v) {
            Genre genre = mArrayList.get(getAdapterPosition());
            // Hands the genre's id, name and image to FragmentGenre, in that order.
            FragmentGenre  fragment = FragmentGenre.newInstance(genre.getId(), genre.getName(), genre.getImage());
            FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_layout, fragment);
            // Back returns to this screen because the swap is added to the back stack.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
