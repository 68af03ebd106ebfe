/*
 * Shows search results for the query passed to newInstance, using two independent result sources.
 * onCreateView stores the activity, the query and the inflated root, and onActivityCreated relies
 * on all three being set. After setting up the toolbar, a non-empty query starts a RestClient
 * track search and, unless the country check or the CanSearch flag rules it out, an MNRestClient
 * full search for artists and tracks. Each response is turned into rows added to its own
 * LinearLayout on the UI thread. Tapping a RestClient row starts playback, and tapping an
 * MNRestClient row opens an album or artist-songs fragment.
 */
package com.lordatra.musicnew.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.musicnew.ActivityMain;
import com.lordatra.musicnew.R;
import com.lordatra.musicnew.adapters.AdapterSearchArtistItem;
import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.pojo.Album;
import com.lordatra.musicnew.pojo.Artist;
import com.lordatra.musicnew.pojo.DataMNAlbums;
import com.lordatra.musicnew.pojo.DataSearch;
import com.lordatra.musicnew.pojo.DataTrack;
import com.lordatra.musicnew.pojo.Track;
import com.lordatra.musicnew.rest.MNRestClient;
import com.lordatra.musicnew.rest.RestClient;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSearch extends Fragment{
    /**
     * Bundle key under which newInstance stores the query and onCreateView reads it back.
     */
    private static final String ARG_QUERY = "param1";
    private View mRootView;
    private ActivityMain mActivity;
    private String mQuery;
    /**
     * Upper bound on how many RestClient results become rows: 3 when artist results are shown too,
     * raised to 30 when the MNRestClient search is skipped.
     */
    private int mTotalTracks = 3;
    private TextView mSearchResult;
    /**
     * Artist and MNRestClient track lists are replaced wholesale by the response lists, not
     * appended to.
     */
    private ArrayList<Artist> mArtistData = new ArrayList<>();
    private ArrayList<Track> mMNTrackData = new ArrayList<>();
    private ArrayList<Track> mTrackData = new ArrayList<>();
    private RecyclerView mArtistList;
    private AdapterSearchArtistItem mAdapterArtist;
    private TextView mArtistText;
    /**
     * Created lazily on first use and reused for every later show and dismiss.
     */
    private ProgressDialog mProgressDialog;

    public static FragmentSearch newInstance(String query) {
        FragmentSearch fragment = new FragmentSearch();
        Bundle args = new Bundle();
        args.putString(ARG_QUERY,query);
        fragment.setArguments(args);
        return fragment;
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
            // Without a parent container no view is inflated, and the fields below are left unset.
            return null;
        }
        mActivity = (ActivityMain) getActivity();
        // Read here rather than in onCreate; onActivityCreated uses it to decide which searches to
        // start.
        mQuery = getArguments().getString(ARG_QUERY);
        mRootView = inflater.inflate(R.layout.fragment_search,container,false);
        return mRootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Config.CURRENT_FRAGMENT = "SEARCH";
        if (mActivity.mIsShowTextSearch)
            mActivity.hideSearchField();
        mActivity.setNavIconBack();
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(getResources().getString(R.string.search));
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);
        mArtistText = mRootView.findViewById(R.id.tv_search_artist);
        mArtistList =  mRootView.findViewById(R.id.rv_search_artist_list);
        mArtistList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        mArtistList.setLayoutManager(manager);
        // Empty adapter so the list has one before data arrives; setMNArtistListAdapter swaps in a
        // filled one.
        AdapterSearchArtistItem adapter = new AdapterSearchArtistItem();
        mArtistList.setAdapter(adapter);
        // Found through the activity, not mRootView, so the view must be reachable from the
        // activity's hierarchy.
        mSearchResult = mActivity.findViewById(R.id.tv_search_result);
        // An empty query sends no request, leaving both result sections empty.
        if(!mQuery.equals("")) {
            // For example, country code "ES" sets the limit to 30, hides the artist section and
            // runs only the RestClient search; any other code with CanSearch true keeps the limit
            // at 3 and also runs the MNRestClient search.
            if (Config.mCountryCode.equals("US") || Config.mCountryCode.equals("ES") || Config.mCountryCode.equals("LU") || !Config.CanSearch){
                mTotalTracks = 30;
                LinearLayout mLinearArtist = mActivity.findViewById(R.id.ly_artist_search_list);
                mLinearArtist.setVisibility(View.GONE);
                mArtistText.setVisibility(View.GONE);
            }else {
                // Spaces become plus signs for this search only, e.g. "red hot" becomes "red+hot";
                // the RestClient search below gets the raw query.
                getMusicMNSearch(mQuery.replace(" ", "+"));
            }
            getMusicSearch(mQuery,mTotalTracks);
            mSearchResult.setText(mActivity.getResources().getString(R.string.result_for) + " " + mQuery);
        }
    }
    /**
     * Shows the spinner, then requests up to limit tracks asynchronously; the spinner is dismissed
     * on every outcome, including a null body.
     */
    public void getMusicSearch(String query, int limit){
        showProgressDialog();
        Call<DataTrack> getTracks = RestClient.getApiService().GetSearchTracks(query,limit);
        getTracks.enqueue(new Callback<DataTrack>() {
            @Override
            public void onResponse(Call<DataTrack> call, Response<DataTrack> response) {
                // Retrofit returns a null body for unsuccessful responses, so an error status
                // builds no rows.
                DataTrack dataTrack = response.body();
                if (dataTrack != null) {
                    mTrackData = dataTrack.getResults();
                    setSongListAdapter();
                }
                dismissProgressDialog();
            }
            @Override
            public void onFailure(Call<DataTrack> call, Throwable t) {
                mTrackData.clear();
                dismissProgressDialog();
            }
        });
    }
    /**
     * Adds min(mTotalTracks, result count) rows in result order, e.g. 45 results with a limit of 3
     * give 3 rows, while 2 results give 2. Each row is inserted at index i, so the rows sit in
     * order ahead of any children already in the layout.
     */
    private void setSongListAdapter() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout mLinearLayout = mRootView.findViewById(R.id.ly_search_song_list);
                int size = mTotalTracks;
                if (mTrackData.size() <= size)
                    size = mTrackData.size();
                for (int i = 0; i < size; i++) {
                    // Captured as final so both click listeners keep the track for this row.
                    final Track track = mTrackData.get(i);
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.custom_song_item, null);
                    TextView text_name =  view.findViewById(R.id.tv_song_name);
                    text_name.setText(track.getName().toUpperCase());
                    TextView text_artist = view.findViewById(R.id.tv_artist_name);
                    text_artist.setText(track.getArtist_name().toUpperCase());
                    SimpleDraweeView imageArtist = view.findViewById(R.id.f_artist_image);
                    imageArtist.setImageURI(Uri.parse(track.getImage()));
                    ImageView menu = view.findViewById(R.id.iv_menu_options);
                    menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tapped track is stored on the activity before the song menu
                            // opens for it.
                            mActivity.mTrackToDownload = track;
                            mActivity.showSongMenu(track);
                        }
                    });
                    mLinearLayout.addView(view, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Copies the loop index into a final so the row listener can use it.
                    final int position = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Hands the player the whole result list plus this row's index, so
                            // playback starts at the tapped track.
                            mActivity.setSmallPlayer(mTrackData,position);
                        }
                    });
                }
            }
        });

    }

    /**
     * Requests data only while no MNRestClient tracks are held; otherwise both sections are
     * rebuilt from the lists already kept. Failures are ignored, and any exception thrown while
     * starting the call is printed and swallowed.
     */
    public void getMusicMNSearch(String query){
        try {
            if (mMNTrackData.size() == 0) {
                Call<DataSearch> getTracks = MNRestClient.getApiService().GetFullSearch(query);
                getTracks.enqueue(new Callback<DataSearch>() {
                    @Override
                    public void onResponse(Call<DataSearch> call, Response<DataSearch> response) {
                        if (response.isSuccessful()) {
                            DataSearch DATA = response.body();
                            if (DATA != null) {
                                // Artists are stored and shown before the tracks from the same
                                // response.
                                mArtistData = DATA.getArtists();
                                setMNArtistListAdapter();
                                mMNTrackData = DATA.getTracks();
                                setMNSongListAdapter();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DataSearch> call, Throwable t) {
                    }
                });
            } else {
                setMNSongListAdapter();
                setMNArtistListAdapter();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Builds a fresh artist adapter on every call and hides the artist header and list when there
     * are no artists.
     */
    private void setMNArtistListAdapter(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapterArtist = new AdapterSearchArtistItem(mArtistData,mActivity);
                mArtistList.setAdapter(mAdapterArtist);
                if (mArtistData.size() == 0) {
                    LinearLayout mLinearArtist = mActivity.findViewById(R.id.ly_artist_search_list);
                    mLinearArtist.setVisibility(View.GONE);
                    mArtistText.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Same row building as setSongListAdapter but capped at a fixed 30 rows, with a tap opening a
     * detail fragment instead of the player.
     */
    private void setMNSongListAdapter() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout mLinearLayout = mRootView.findViewById(R.id.ly_search_mn_song_list);
                int size = 30;
                if (mMNTrackData.size() <= size)
                    size = mMNTrackData.size();
                for (int i = 0; i < size; i++) {
                    final Track track = mMNTrackData.get(i);
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.custom_song_item, null);
                    TextView text_name =  view.findViewById(R.id.tv_song_name);
                    text_name.setText(track.getName().toUpperCase());
                    TextView text_artist = view.findViewById(R.id.tv_artist_name);
                    text_artist.setText(track.getArtist_name().toUpperCase());
                    SimpleDraweeView imageArtist = view.findViewById(R.id.f_artist_image);
                    imageArtist.setImageURI(Uri.parse(track.getImage()));
                    ImageView menu = view.findViewById(R.id.iv_menu_options);
                    menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.mTrackToDownload = track;
                            mActivity.showSongMenu(track);
                        }
                    });
                    mLinearLayout.addView(view, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An empty album name sends the tap to the artist's song list; any
                            // other value is treated as an album to look up.
                            if (track.getAlbum_name().equals("")){
                                createSongList(track);
                            }else{
                                createAlbumSongList(track);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the track artist's albums and picks the first whose slug equals the track's album
     * name, scanning in list order. When no album matches, or the request fails, nothing is shown.
     */
    private void createAlbumSongList(final Track track){
        Call<DataMNAlbums> getData = MNRestClient.getApiService().GetMNArtistAlbums(track.getMnArtistId());
        getData.enqueue(new Callback<DataMNAlbums>() {
            @Override
            public void onResponse(Call<DataMNAlbums> call, Response<DataMNAlbums> response) {
                if (response.isSuccessful()){
                    DataMNAlbums DATA = response.body();
                    if (DATA != null){
                        Album mAlbum = null;
                        ArrayList<Album> mAlbums = DATA.getAlbums();
                        for (int i = 0; i < mAlbums.size(); i++){
                            if (track.getAlbum_name().equals(mAlbums.get(i).getMnAlbumSlug())){
                                mAlbum = mAlbums.get(i);
                                break;
                            }
                        }
                        if (mAlbum != null) {
                            // Gives the album screen the matched album plus the track's artist
                            // name and id.
                            FragmentAlbum nextFrag = FragmentAlbum.newInstance(mAlbum, track.getArtist_name(), track.getMnId());
                            androidx.fragment.app.FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                            androidx.fragment.app.FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
                            mFragmentTransaction.replace(R.id.main_layout, nextFrag);
                            // Adding to the back stack lets Back return to these search results.
                            mFragmentTransaction.addToBackStack(null);
                            mFragmentTransaction.commit();
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<DataMNAlbums> call, Throwable t) {
            }
        });
    }

    private void createSongList(Track track){
        // Passes the artist ids and name plus the track id to the artist songs screen.
        FragmentArtistSongs nextFrag = FragmentArtistSongs.newInstance(track.getArtist_id(),track.getArtist_name(),track.getMnArtistId(),track.getId());
        androidx.fragment.app.FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.main_layout, nextFrag);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen each time the fragment resumes.
        mActivity.FireBaseSendScreen();
    }
    /**
     * Builds the spinner dialog once, then shows the same instance on each call.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));
        }
        mProgressDialog.show();
    }
    private void dismissProgressDialog() {
        // The isShowing check makes repeat dismiss calls harmless.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
    @Override
    public void onDestroy() {
        // Dismissed before destruction so the dialog does not outlive the fragment.
        dismissProgressDialog();
        super.onDestroy();
    }
}
