/*
 * Shows a vertical list of featured tracks, loaded either from a 50-track RestClient request or
 * from JSON cached in preferences under CACHE_FEATURED_TRACKS. onActivityCreated sets up the
 * toolbar and list, then calls getTopSongList. Both the network and the cache path end in
 * setSongListAdapter, which fills the list and makes the play button start playback from the first
 * track. A spinner dialog covers the load and is dismissed on every path.
 */
package com.lordatra.musicnew.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.musicnew.ActivityMain;
import com.lordatra.musicnew.R;
import com.lordatra.musicnew.adapters.AdapterSongItem;
import com.lordatra.musicnew.adapters.AdapterTopSongItem;
import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.pojo.DataTrack;
import com.lordatra.musicnew.pojo.Track;
import com.lordatra.musicnew.rest.RestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentTopSongList extends Fragment {
    private View mRootView;
    private ActivityMain mActivity;
    private RecyclerView mTopSongList;
    private ArrayList<Track> mTrackData = new ArrayList<>();
    private AdapterTopSongItem mAdapter;
    /**
     * Created lazily on first showProgressDialog and reused after that.
     */
    public ProgressDialog mProgressDialog;
    private Button mSongPlay;
    public static FragmentTopSongList newInstance() {
        return new FragmentTopSongList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        if (container == null) {
            return null;
        }
        mActivity = (ActivityMain) getActivity();
        mRootView = inflater.inflate(R.layout.fragment_top_song_list,container,false);
        return mRootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Config.CURRENT_FRAGMENT = "TOP_SONG_LIST";
        mActivity.setNavIconBack();
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(getResources().getString(R.string.title_top_songs));
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);
        mSongPlay =  mRootView.findViewById(R.id.ib_top_song_play);
        mTopSongList =  mRootView.findViewById(R.id.rv_top_song_list);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(RecyclerView.VERTICAL);
        mTopSongList.setLayoutManager(manager);
        mTopSongList.setHasFixedSize(true);
        // Empty placeholder adapter until setSongListAdapter installs the real one.
        AdapterSongItem adapter = new AdapterSongItem();
        mTopSongList.setAdapter(adapter);
        getTopSongList();
    }
    public void getTopSongList(){
        showProgressDialog();
        // Goes to the network when nothing is cached or Config.GetExpireList is set; otherwise the
        // cached JSON is used without any request.
        if (Config.getPreference().getString("CACHE_FEATURED_TRACKS").equals("") || Config.GetExpireList){
            // Asks for 50 featured tracks.
            Call<DataTrack> getTracks = RestClient.getApiService().GetFeaturedTrack(50);
            getTracks.enqueue(new Callback<DataTrack>() {
                @Override
                public void onResponse(Call<DataTrack> call, Response<DataTrack> response) {
                    if (response.isSuccessful()) {
                        DataTrack dataTrack = response.body();
                        if (dataTrack != null) {
                            mTrackData = dataTrack.getResults();
                            setSongListAdapter();
                            // The whole DataTrack response is cached, so the cache branch can
                            // parse it back into the same type.
                            Gson gson = new Gson();
                            String json = gson.toJson(dataTrack);
                            Config.getPreference().putString("CACHE_FEATURED_TRACKS",json);
                        }
                    } else {
                        // An error status shows a toast and leaves the list as it was; the cache
                        // is not touched.
                        Toast.makeText(mActivity,mActivity.getResources().getString(R.string.error_list_top),Toast.LENGTH_SHORT).show();
                    }
                    dismissProgressDialog();
                }
                @Override
                public void onFailure(Call<DataTrack> call, Throwable t) {
                    Toast.makeText(mActivity,mActivity.getResources().getString(R.string.error_list_top),Toast.LENGTH_SHORT).show();
                    mTrackData.clear();
                    dismissProgressDialog();
                }
            });
        }else{
            String json = Config.getPreference().getString("CACHE_FEATURED_TRACKS");
            Gson gson = new Gson();
            // TypeToken gives Gson the target type used to rebuild the cached DataTrack.
            Type type = new TypeToken<DataTrack>(){}.getType();
            DataTrack DATA = gson.fromJson(json,type);
            mTrackData = DATA.getResults();
            setSongListAdapter();
            dismissProgressDialog();
        }
    }

    /**
     * Replaces the adapter with one built from the current track list on the UI thread.
     */
    private void setSongListAdapter(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter = new AdapterTopSongItem(mTrackData,mActivity);
                mTopSongList.setAdapter(mAdapter);
                // The play button is wired only when there is at least one track; with an empty
                // list it stays without a listener.
                if (mTrackData.size() > 0){
                    mSongPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Plays the whole list starting at index 0.
                            mActivity.setSmallPlayer(mTrackData, 0);
                        }
                    });
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        // Clears the tracks held by this fragment before it is destroyed.
        mTrackData.clear();
        dismissProgressDialog();
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        mActivity.FireBaseSendScreen();
    }
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));
        }
        mProgressDialog.show();
    }
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
