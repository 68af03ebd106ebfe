/*
 * Lists one artist's tracks, loaded from one of two REST services depending on whether an MN
 * artist id was passed in the arguments. The factory overloads store ids in the Bundle and set the
 * static mAutoPlay flag: only the overload that takes a track id turns it on. onActivityCreated
 * sets up the toolbar and RecyclerView, then calls getMNSongList, which offers two orderings and a
 * sort button, or getSongList, which caches the response as JSON in preferences. Both loaders end
 * in setSongListAdapter, which installs the adapter on the UI thread. When the requested track is
 * found and autoplay is on, it also starts the player at that track.
 */
package com.lordatra.musicnew.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.musicnew.ActivityMain;
import com.lordatra.musicnew.R;
import com.lordatra.musicnew.adapters.AdapterSongItem;
import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.pojo.Artist;
import com.lordatra.musicnew.pojo.DataArtist;
import com.lordatra.musicnew.pojo.DataMNSongs;
import com.lordatra.musicnew.pojo.Track;
import com.lordatra.musicnew.rest.MNRestClient;
import com.lordatra.musicnew.rest.RestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentArtistSongs extends Fragment {

	/**
	 * Bundle keys shared by the newInstance overloads and onCreateView.
	 */
	private static final String ARGUMENTS_KEY_ARTIST_ID = "arguments_key_artist_id";
	private static final String ARGUMENTS_KEY_ARTIST_NAME = "arguments_key_artist_name";
	private static final String ARGUMENTS_KEY_ARTIST_MN_ID = "arguments_key_artist_mn_id";
	private static final String ARGUMENTS_KEY_TRACK_ID  = "arguments_track_id";
	private View mRootView;
	private String mArtistId;
	private String mArtistTitle;
	private String mMNArtistId;
	private String mTrackId;
	/**
	 * Public static copy of the artist id, overwritten each time an instance creates its view.
	 */
	public static String mId;
	private RecyclerView mSongList;
	private ActivityMain mActivity;
	/**
	 * Static, so it belongs to the class rather than to one fragment: newInstance sets it, and
	 * onPause and onDestroy clear it so autoplay happens only on the first display.
	 */
	private static Boolean mAutoPlay = false;
	private AdapterSongItem mAdapter;
	private ArrayList<Track> mTrackData = new ArrayList<>();
	/**
	 * Second ordering of the same tracks; only getMNSongList fills it, from getTracks(true).
	 */
	public ArrayList<Track> mSortedTrackData = new ArrayList<>();
	public ProgressDialog mProgressDialog;
	/**
	 * True after the user picks the alphabetic menu entry; the play button uses it to choose which
	 * list to start.
	 */
	private Boolean mSortList = false;
	/**
	 * -1 means no track matched mTrackId; findPositionView replaces it with the matching index.
	 */
	private int startAtPosition = -1;
	private Handler mHandler = new Handler();

	public FragmentArtistSongs() { }

	public static FragmentArtistSongs newInstance(String artist_id, String artist_name, String artist_mn_id, String track_id) {
		FragmentArtistSongs fragment = new FragmentArtistSongs();
		Bundle args = new Bundle();
		args.putSerializable(ARGUMENTS_KEY_ARTIST_ID, artist_id);
		args.putSerializable(ARGUMENTS_KEY_ARTIST_NAME, artist_name);
		args.putSerializable(ARGUMENTS_KEY_ARTIST_MN_ID, artist_mn_id);
		args.putSerializable(ARGUMENTS_KEY_TRACK_ID, track_id);
		fragment.setArguments(args);
		// This sets the class-wide flag, so creating a second instance before the first is shown
		// changes the first one's autoplay too.
		mAutoPlay = true;
		return fragment;
	}

	public static FragmentArtistSongs newInstance(String artist_id, String artist_name, String artist_mn_id) {
		FragmentArtistSongs fragment = new FragmentArtistSongs();
		Bundle args = new Bundle();
		args.putSerializable(ARGUMENTS_KEY_ARTIST_ID, artist_id);
		args.putSerializable(ARGUMENTS_KEY_ARTIST_NAME, artist_name);
		args.putSerializable(ARGUMENTS_KEY_ARTIST_MN_ID, artist_mn_id);
		fragment.setArguments(args);
		mAutoPlay = false;
		return fragment;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) return null;
		// Artist id and name are read with toString, so they must be present, while the MN id and
		// track id go through getString and may be null; the three-argument overload never stores
		// a track id.
		mArtistId = getArguments().getSerializable(ARGUMENTS_KEY_ARTIST_ID).toString();
		mArtistTitle = getArguments().getSerializable(ARGUMENTS_KEY_ARTIST_NAME).toString();
		mMNArtistId = getArguments().getString(ARGUMENTS_KEY_ARTIST_MN_ID);
		mTrackId = getArguments().getString(ARGUMENTS_KEY_TRACK_ID);
        mActivity = (ActivityMain) getActivity();
		mId = mArtistId;

		mRootView = inflater.inflate(R.layout.fragment_artist_songs, container, false);
		return mRootView;
	}

  	@Override
  	public void onActivityCreated(Bundle savedInstanceState) {
     	super.onActivityCreated(savedInstanceState);

		Config.CURRENT_FRAGMENT = "ARTIST_SONG_LIST";
		mActivity.setNavIconBack();
        mActivity.setBackgroundDefaultToolbar();
    	mActivity.setTitleToolbar(mArtistTitle);
        mActivity.showAnimatedToolbar();
    	mActivity.showFavoriteItem(false);

		mSongList = mRootView.findViewById(R.id.rv_artist_song_list);
		LinearLayoutManager manager = new LinearLayoutManager(mActivity);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		mSongList.setLayoutManager(manager);

		mSongList.setHasFixedSize(true);

        mSongList.setAdapter(new AdapterSongItem());

		Button mSortButton = mRootView.findViewById(R.id.btn_sort_song_list);

		// With no MN id there is only one ordering, so the sort button is hidden.
		if(mMNArtistId==null) {
			getSongList();
			mSortButton.setVisibility(View.GONE);
		}else {
			getMNSongList();
			mSortButton.setVisibility(View.VISIBLE);
		}

		// sort list
		mSortButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Taps are ignored until both orderings have loaded, which only the MN path
				// provides.
				if(mTrackData.size()>0 && mSortedTrackData.size()>0) {
					PopupMenu popup = new PopupMenu(mActivity, view);
					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(R.menu.menu_sort, popup.getMenu());
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
								case R.id.menu_sort_popular:
									// The popular entry shows mTrackData in the order the service
									// returned it.
									mAdapter = new AdapterSongItem(mTrackData, mActivity, mArtistTitle);
									mSongList.setAdapter(mAdapter);
									mSortList = false;
									return true;
								case R.id.menu_sort_alphabetic:
									mAdapter = new AdapterSongItem(mSortedTrackData, mActivity, mArtistTitle);
									mSongList.setAdapter(mAdapter);
									mSortList = true;
									return true;
								default:
									return false;
							}
						}
					});
					popup.show();
				}
			}
		});

		// button play
		Button mButtonPlay = mRootView.findViewById(R.id.ib_song_list_play);
		mButtonPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Playback always starts at index 0 of whichever ordering is currently displayed.
				if(mSortList){
					mActivity.setSmallPlayer(mSortedTrackData, 0);
				}else {
					mActivity.setSmallPlayer(mTrackData, 0);
				}
			}
		});
	}

	private void getMNSongList() {
		showProgressDialog();
		MNRestClient.getApiService().GetMNArtistTracks(mMNArtistId,100).enqueue(new Callback<DataMNSongs>() {
			@Override
			public void onResponse(Call<DataMNSongs> call, Response<DataMNSongs> response) {
				// An unsuccessful response or an empty body leaves the lists unchanged, but the
				// dialog is still dismissed.
				if(response.isSuccessful()) {
					DataMNSongs dataSongs = response.body();
					if(dataSongs != null){
						mTrackData = dataSongs.getTracks(false);
						mSortedTrackData = dataSongs.getTracks(true);
						setSongListAdapter();
					}
				}
				dismissProgressDialog();
			}
			@Override
			public void onFailure(Call<DataMNSongs> call, Throwable t) {
				dismissProgressDialog();
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_song), Toast.LENGTH_SHORT).show();
				// On failure the track list is emptied, so the play button then has nothing to
				// start.
				mTrackData.clear();
			}
		});
	}

	private void getSongList() {
		showProgressDialog();
		// For example, artist id "42" gives the key "CACHE_ARTIST_TRACKS_42", so each artist gets
		// its own cache entry.
		String urlCache = "CACHE_ARTIST_TRACKS_" + mArtistId;
		// The network is used when the stored string is empty or the global Config.GetExpireList
		// flag is set; otherwise the cached JSON is parsed.
		if(Config.getPreference().getString(urlCache).equals("") || Config.GetExpireList){
			RestClient.getApiService().GetArtistTracks(mArtistId).enqueue(new Callback<DataArtist>() {
				@Override
				public void onResponse(Call<DataArtist> call, Response<DataArtist> response) {
					DataArtist responseData = response.body();
					if(responseData!=null) {
						// Only the first entry of results is used, so the response must contain at
						// least one artist.
						Artist artist = responseData.getResults().get(0);
						mTrackData = artist.getArtistTracks();
						setSongListAdapter();
						// The whole response is serialized back to JSON, so the cache branch can
						// rebuild the same DataArtist type later.
						String JSON_RESPONSE = new Gson().toJson(responseData);
						Config.getPreference().putString(urlCache, JSON_RESPONSE);
					}
					dismissProgressDialog();
				}
				@Override
				public void onFailure(Call<DataArtist> call, Throwable t) {
					dismissProgressDialog();
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_song), Toast.LENGTH_SHORT).show();
					mTrackData.clear();
				}
			});
		}else{
			String result = Config.getPreference().getString(urlCache);
			// The TypeToken supplies the target type for Gson when it parses the cached string.
			Type gsonType = new TypeToken<DataArtist>() {}.getType();
			DataArtist gsonResponse = new Gson().fromJson( result, gsonType );
			Artist artist = gsonResponse.getResults().get(0);
			mTrackData = artist.getArtistTracks();
			setSongListAdapter();
			dismissProgressDialog();
		}
	}

	private void findPositionView(){
		// A linear scan keeps the first match; if no track id matches, startAtPosition keeps its
		// earlier value.
		for (int i = 0; i < mTrackData.size(); i++) {
			Track track = mTrackData.get(i);
			if (mTrackId.equals(track.getId())) {
				startAtPosition = i;
				break;
			}
		}
	}

	private void setSongListAdapter(){
		// Posted through runOnUiThread so the adapter swap runs on the UI thread, whichever thread
		// called this method.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mTrackId!=null) findPositionView();
				mAdapter = new AdapterSongItem(mTrackData, mActivity, mArtistTitle);
				mSongList.setAdapter(mAdapter);
				// auto play the requested track, if any
				if(startAtPosition>-1 && mAutoPlay) {
					// mHandler runs the play-and-scroll step 250 ms later, on the looper of the
					// thread that created the fragment.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							mActivity.setSmallPlayer(mTrackData, startAtPosition);
							mSongList.scrollToPosition(startAtPosition);
						}
					}, 250);
				}

			}
		});
	}

  	@Override
  	public void onDestroy() {
  		// Both lists are emptied so a destroyed fragment holds no track data.
  		mTrackData.clear();
  		mSortedTrackData.clear();
		dismissProgressDialog();
		// Clearing the shared flag here, and in onPause, stops a later load from starting playback
		// again.
		mAutoPlay = false;
  		super.onDestroy();
  	}

	@Override
	public void onPause() {
		mAutoPlay = false;
		super.onPause();
	}

  	@Override
	public void onResume() {
		super.onResume();
		mActivity.FireBaseSendScreen();
	}

	private void showProgressDialog(){
		// The dialog is created lazily on first use and reused on every later load.
		if(mProgressDialog==null) {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));
		}
		mProgressDialog.show();
	}

	private void dismissProgressDialog(){
		// Does nothing when the dialog was never created or is already hidden, so callbacks and
		// onDestroy can both call it.
		if(mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
	}
}
