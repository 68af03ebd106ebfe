/*
 * Shows one album's cover, blurred background, title, artist and track list, taking the tracks
 * either from one of two REST services or from JSON cached in preferences under a key built from
 * the album. onCreateView reads the album, artist name and optional track id from the arguments,
 * and onActivityCreated builds the views and picks a loader by whether the album has an mn id.
 * Both loaders end in setSongListAdapter, which on the UI thread installs a filled adapter and
 * shows the play button. When autoplay is on and the given track was found, it starts the player
 * at that track after 250 ms. The static autoplay flag is set by whichever newInstance ran last
 * and cleared on pause and destroy.
 */
package com.lordatra.musicnew.fragments;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.musicnew.ActivityMain;
import com.lordatra.musicnew.R;
import com.lordatra.musicnew.adapters.AdapterAlbumSongItem;
import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.pojo.Album;
import com.lordatra.musicnew.pojo.DataAlbum;
import com.lordatra.musicnew.pojo.DataMNSongs;
import com.lordatra.musicnew.pojo.Track;
import com.lordatra.musicnew.rest.MNRestClient;
import com.lordatra.musicnew.rest.RestClient;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentAlbum extends Fragment {

    public ProgressDialog mProgressDialog;
    private Album mAlbum;
    private String mArtistName, mMNTrackId;
    private ArrayList<Track> mTrackData = new ArrayList<>();
    private AdapterAlbumSongItem mAdapter;
    private RecyclerView mAlbumSongList;
    private View mRootView;
    private ActivityMain mActivity;
    /**
     * Static, so shared by every instance: set true by the three-argument newInstance, false by
     * the two-argument one, and reset in onPause and onDestroy, so a pause before the tracks
     * arrive stops autoplay.
     */
    private static Boolean mAutoPlay = false;
    private Handler mHandler;
    /**
     * Index in mTrackData of the track whose mn id matches mMNTrackId; -1 means no match and keeps
     * autoplay from running.
     */
    private int startAtPosition = -1;
    private Button mAlbumPlay;

    private static final String ARGUMENTS_KEY_ALBUM = "arguments_key_album";
    private static final String ARGUMENTS_KEY_ARTIST_NAME = "arguments_key_artist_name";
    private static final String ARGUMENTS_KEY_TRACK_ID = "arguments_key_track_id";

    public FragmentAlbum() {
        mHandler = new Handler();
    }

    /**
     * Builds a fragment that, once its tracks load, scrolls to and plays the track whose mn id
     * equals mnTrackId; the static flag set here also applies to any other live instance.
     */
    public static FragmentAlbum newInstance(Album album, String artist_name, String mnTrackId) {
        FragmentAlbum fragment = new FragmentAlbum();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGUMENTS_KEY_ALBUM, album);
        arguments.putSerializable(ARGUMENTS_KEY_ARTIST_NAME, artist_name);
        arguments.putSerializable(ARGUMENTS_KEY_TRACK_ID, mnTrackId);
        fragment.setArguments(arguments);
        mAutoPlay = true;
        return fragment;
    }

    /**
     * Builds a fragment that only lists the album, with no track id in its arguments, and clears
     * the shared autoplay flag.
     */
    public static FragmentAlbum newInstance(Album album, String artist_name) {
        FragmentAlbum fragment = new FragmentAlbum();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGUMENTS_KEY_ALBUM, album);
        arguments.putSerializable(ARGUMENTS_KEY_ARTIST_NAME, artist_name);
        fragment.setArguments(arguments);
        mAutoPlay = false;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container nothing is inflated and mRootView stays null.
        if (container == null) {
            return null;
        }
        mAlbum = (Album) getArguments().getSerializable(ARGUMENTS_KEY_ALBUM);
        mArtistName = getArguments().getString(ARGUMENTS_KEY_ARTIST_NAME);
        // Null when the two-argument newInstance was used, so findPositionView leaves
        // startAtPosition at -1.
        mMNTrackId = getArguments().getString(ARGUMENTS_KEY_TRACK_ID);

        mActivity = (ActivityMain) getActivity();
        mRootView = inflater.inflate(R.layout.fragment_album, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Config.CURRENT_FRAGMENT = "ALBUM";
        // Reset so that a position found during an earlier view creation cannot trigger autoplay
        // again.
        startAtPosition = -1;
        mActivity.setNavIconBack();
        mActivity.setBackgroundTransparentToolbar();
        mActivity.setTitleToolbar("");
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);


        mAlbumPlay = mRootView.findViewById(R.id.ib_album_play);
        // Stays hidden until setSongListAdapter sees at least one track.
        mAlbumPlay.setVisibility(View.GONE);

        SimpleDraweeView albumImage = mRootView.findViewById(R.id.f_album_image);
        albumImage.setImageURI(Uri.parse(mAlbum.getImage()));

        SimpleDraweeView albumBackgroundImage = mRootView.findViewById(R.id.f_album_background);
        albumBackgroundImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        // The cover URI is decoded a second time with a box blur of radius 20 for the background;
        // passing the old controller lets Fresco reuse it.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mAlbum.getImage()))
                .setPostprocessor(new IterativeBoxBlurPostProcessor(20))
                .build();
        DraweeController controller =
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(albumBackgroundImage.getController())
                        .build();
        albumBackgroundImage.setController(controller);

        TextView albumTitle = mRootView.findViewById(R.id.tv_album_title);
        albumTitle.setText(mAlbum.getName());

        TextView artistTile = mRootView.findViewById(R.id.tv_artist_title);
        artistTile.setText(mArtistName);

        mAlbumSongList = mRootView.findViewById(R.id.rv_album_song_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAlbumSongList.setLayoutManager(layoutManager);
        mAlbumSongList.setHasFixedSize(true);
        // Empty adapter so the list has one while the load runs; setSongListAdapter replaces it.
        mAlbumSongList.setAdapter(new AdapterAlbumSongItem());

        // Albums with an mn id load from the MN service, and the rest from the other REST service
        // under a different cache key.
        if (mAlbum.getMnId() == null ) {
            getSongList();
        } else {
            getMNSongList();
        }

        mAlbumSongList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running sum of vertical scroll deltas since the listener was added. Deltas of 15
            // then 10 give 25, which is over 20, so the toolbar turns solid and shows the album
            // name; scrolling back by 10 gives 15 and restores the transparent, untitled toolbar.
            int scrollDy = 0;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                scrollDy = scrollDy+dy;
                if (scrollDy > 20) {
                    mActivity.setBackgroundDefaultToolbar();
                    mActivity.setTitleToolbar(mAlbum.getName());
                } else {
                    mActivity.setBackgroundTransparentToolbar();
                    mActivity.setTitleToolbar("");
                }
            }
        });

        mAlbumPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the whole list to the player, starting from the first track.
                mActivity.setSmallPlayer(mTrackData, 0);
            }
        });
    }



    /**
     * Fetches when nothing is stored under the key or Config.GetExpireList forces a refresh, and
     * otherwise parses the stored JSON. The key uses the album's id rather than its mn id, with no
     * artist part.
     */
    private void getMNSongList() {
        showProgressDialog();

        // build the cache key
        final String url_cache = "CACHE_ARTIST_ALBUM_TRACKS_"+mAlbum.getId();

        //check if we have the cache
        if (Config.getPreference().getString(url_cache).equals("") || Config.GetExpireList) {

            MNRestClient.getApiService().GetMNAlbumSongs(mAlbum.getMnId()).enqueue(new Callback<DataMNSongs>() {
                @Override
                public void onResponse(Call<DataMNSongs> call, Response<DataMNSongs> response) {
                    if (response.isSuccessful()) {
                        DataMNSongs data = response.body();
                        if (data != null) {
                            // Replaces the list reference; setSongListAdapter then builds a new
                            // adapter around it.
                            mTrackData = data.getTracks();
                            setSongListAdapter();
                            // save the response to cache
                            Gson gson = new Gson();
                            String json = gson.toJson(mTrackData);
                            // Stored only after a non-null body, so error responses and failures
                            // leave the stored value as it was.
                            Config.getPreference().putString(url_cache, json);
                        }
                    } else {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_song), Toast.LENGTH_SHORT).show();
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<DataMNSongs> call, Throwable t) {
                    dismissProgressDialog();
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_song), Toast.LENGTH_SHORT).show();
                    // The adapter shown stays the empty placeholder unless an earlier load filled
                    // it.
                    mTrackData.clear();
                }
            });
        } else {
            // set the cache data to the adapter
            String json = Config.getPreference().getString(url_cache);

            // convert the cached json back to a track list
            Type listType = new TypeToken<ArrayList<Track>>(){}.getType();
            // The TypeToken keeps the element type, so Gson builds Track objects rather than
            // generic maps.
            mTrackData = new Gson().fromJson(json, listType);

            setSongListAdapter();
            dismissProgressDialog();
        }
    }


    /**
     * Same flow as getMNSongList, but the key has both ids: artist 7 and album 42 give
     * CACHE_ARTIST_ALBUM_TRACKS_7_42. Only the first result's tracks are used, and an empty result
     * list leaves both the list and the cache untouched.
     */
    private void getSongList() {
        showProgressDialog();

        // build the cache key
        final String url_cache = "CACHE_ARTIST_ALBUM_TRACKS_"+mAlbum.getArtist_id()+"_"+mAlbum.getId();

        //check if we have the cache
        if (Config.getPreference().getString(url_cache).equals("") || Config.GetExpireList) {

            RestClient.getApiService().GetArtistAlbumTracks(mAlbum.getId()).enqueue(new Callback<DataAlbum>() {
                @Override
                public void onResponse(Call<DataAlbum> call, Response<DataAlbum> response) {
                    if (response.isSuccessful()) {
                        DataAlbum data = response.body();
                        if (data != null && data.getResults().size() > 0) {
                            mTrackData =  data.getResults().get(0).getAlbumTracks();
                            setSongListAdapter();
                            // save the response to cache
                            Gson gson = new Gson();
                            String json = gson.toJson(mTrackData);
                            Config.getPreference().putString(url_cache, json);
                        }
                    } else {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_song), Toast.LENGTH_SHORT).show();
                    }
                    dismissProgressDialog();
                }
    
                @Override
                public void onFailure(Call<DataAlbum> call, Throwable t) {
                    dismissProgressDialog();
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_song), Toast.LENGTH_SHORT).show();
                    mTrackData.clear();
                }
            });
        } else {
            // set the cache data to the adapter
            String json = Config.getPreference().getString(url_cache);

            // convert the cached json back to a track list
            Type listType = new TypeToken<ArrayList<Track>>(){}.getType();
            mTrackData = new Gson().fromJson(json, listType);

            setSongListAdapter();
            dismissProgressDialog();
        }
    }

    /**
     * Linear scan that stops at the first track whose mn id equals mMNTrackId. With no match or no
     * track id, startAtPosition keeps its value, which is -1 after onActivityCreated.
     */
    private void findPositionView(){

        if (mMNTrackId  != null) {
            // check if we have mn id
            for (int j = 0; j < mTrackData.size(); j++) {
                Track track = mTrackData.get(j);
                if (mMNTrackId.equals(track.getMnId())) {
                    startAtPosition = j;
                    break;
                }
            }
        }
    }

    /**
     * Posts to the UI thread so that both the network callbacks and the cache path can call it.
     */
    private void setSongListAdapter() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                findPositionView();
                mAdapter = new AdapterAlbumSongItem(mTrackData, mActivity, mArtistName);
                mAlbumSongList.setAdapter(mAdapter);
                if ( mTrackData.size() > 0) {
                    mAlbumPlay.setVisibility(View.VISIBLE);
                }
                if (startAtPosition > -1 && mAutoPlay) {
                    // After 250 ms, passes the list and index to the player and scrolls to one
                    // past that index: a match at 3 scrolls to 4.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.setSmallPlayer(mTrackData, startAtPosition);
                            mAlbumSongList.scrollToPosition(startAtPosition+1);
                        }
                    }, 250);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Empties the list and resets the shared flag so a later instance does not autoplay.
        mTrackData.clear();
        dismissProgressDialog();
        mAutoPlay = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        mAutoPlay = false;
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.FireBaseSendScreen();
    }

    /**
     * The dialog is created once, then reused for later loads.
     */
    private void showProgressDialog() {

        // Instantiate mProgressDialog
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);

            // Set mProgressDialog style and message
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));
        }
        mProgressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so callbacks and
     * onDestroy can both call it.
     */
    private void dismissProgressDialog() {
        // Hide mProgressDialog
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
