/*
 * Shows the artists saved in the local ActiveAndroid table of Artist rows as a three-column
 * staggered grid. onCreateView inflates the layout and keeps the activity, and onActivityCreated
 * sets up the toolbar, a spinner dialog and the RecyclerView before calling getArtistFavoriteList.
 * That method reads every stored row, copies each into a pojo Artist, and replaces the adapter
 * with one built from those copies. Views, the dialog and the list live in static fields, so the
 * public static loader can run without an instance, but only after onActivityCreated has filled
 * them.
 */
package com.lordatra.musicnew.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.activeandroid.query.Select;
import com.lordatra.musicnew.ActivityMain;
import com.lordatra.musicnew.R;
import com.lordatra.musicnew.adapters.AdapterArtistFavoriteItem;
import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.model.Artist;

import java.util.ArrayList;
import java.util.List;

public class FragmentArtistFavorite extends Fragment {

	private View mRootView;
	/**
	 * Static and shared by every instance: written in onCreateView and onActivityCreated, then
	 * read by the static getArtistFavoriteList.
	 */
	private static ActivityMain mActivity;
	private static RecyclerView mArtistList;
	private static TextView mMessageEmpty;
    public static ProgressDialog mProgressDialog;
	private static ArrayList<Artist> mArtistData = new ArrayList<>();

	public FragmentArtistFavorite() { }

	public static FragmentArtistFavorite newInstance() {
		return new FragmentArtistFavorite();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent container no layout is inflated and no activity is captured.
		if (container == null) return null;

		mActivity = (ActivityMain) getActivity();
		mRootView = inflater.inflate(R.layout.fragment_artist_favorite, container, false);
		return mRootView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		// Marks this screen as the current one in the global Config so other code can check which
		// fragment is showing.
		Config.CURRENT_FRAGMENT = "ARTIST_FAVORITE";
		mActivity.setNavIconBack();
		mActivity.setBackgroundDefaultToolbar();
		mActivity.setTitleToolbar(getResources().getString(R.string.my_artist_favorites));
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);

        // The dialog must exist before getArtistFavoriteList runs, because that method calls show
        // and dismiss on it without a null check.
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));

		mArtistList = mRootView.findViewById(R.id.rv_artist_favorite_list);
		mArtistList.setHasFixedSize(true);

		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
		mArtistList.setLayoutManager(layoutManager);

		// An empty adapter sits in place until getArtistFavoriteList installs the filled one.
		mArtistList.setAdapter(new AdapterArtistFavoriteItem());

		mMessageEmpty  = mRootView.findViewById(R.id.tv_artist_message_empty);
		// Hidden first; only a load that finds zero artists makes it visible.
		mMessageEmpty.setVisibility(View.GONE);

		getArtistFavoriteList();

    }

	public static void getArtistFavoriteList() {
		mProgressDialog.show();
		// Cleared first so a repeated call does not append the same rows twice.
		mArtistData.clear();
        // A Select with no where clause returns every stored Artist row.
        List<Artist> artists = new Select().from(Artist.class).execute();
        mArtistData.addAll(artists);
		ArrayList<com.lordatra.musicnew.pojo.Artist> mListData  = new ArrayList<com.lordatra.musicnew.pojo.Artist>();
		for(int i=0;i<mArtistData.size();i++){
			Artist artist  = mArtistData.get(i);
			com.lordatra.musicnew.pojo.Artist pojo_artist = new com.lordatra.musicnew.pojo.Artist();
			pojo_artist.setId(artist.getArtistId());
			pojo_artist.setName(artist.getArtistName());
			pojo_artist.setImage(artist.getArtistImage());
			pojo_artist.setMnId(artist.getArtistIdmn());
			// Because the list grows by one on each pass, inserting at index i is the same as
			// appending.
			mListData.add(i,pojo_artist);
		}
		AdapterArtistFavoriteItem adapter = new AdapterArtistFavoriteItem(mListData, mActivity);
		mArtistList.setAdapter(adapter);
		// This only ever shows the message; nothing here hides it again once artists exist.
		if(mListData.size()==0) mMessageEmpty.setVisibility(View.VISIBLE);
        mProgressDialog.dismiss();
	}

	@Override
	public void onDestroy() {
		// The static list outlives the fragment, so it is emptied when the fragment is destroyed.
		mArtistData.clear();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen through the activity on every resume, not only on the first display.
		mActivity.FireBaseSendScreen();
	}

}
