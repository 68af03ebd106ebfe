/*
 * Builds the home screen: a horizontal genre strip, a horizontal artist strip and a vertical list
 * of featured songs. Each is filled from a JSON string cached in preferences or, when that cache
 * is empty or Config.GetExpireList is set, from a Retrofit call whose result is then written back
 * to the cache. onActivityCreated sets up the activity's toolbar, wires the lists and buttons, and
 * fetches only when this instance's in-memory lists are empty; otherwise it rebuilds the views
 * from them. Both the network callbacks and the cache reads end in the set*Adapter methods, which
 * post their view work through runOnUiThread.
 */
package com.lordatra.musicnew.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.musicnew.ActivityMain;
import com.lordatra.musicnew.R;
import com.lordatra.musicnew.adapters.AdapterArtistHomeItem;
import com.lordatra.musicnew.adapters.AdapterCategoryHomeItem;
import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.extras.Utils;
import com.lordatra.musicnew.pojo.DataGenre;
import com.lordatra.musicnew.pojo.DataTrack;
import com.lordatra.musicnew.pojo.Genre;
import com.lordatra.musicnew.pojo.Track;
import com.lordatra.musicnew.rest.MNCdnRestClient;
import com.lordatra.musicnew.rest.RestClient;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentHome extends Fragment {

    /**
     * Filled in onCreateView, and dereferenced by every later callback, so nothing below may run
     * before the view is created.
     */
    private ActivityMain mActivity;
    private AdapterCategoryHomeItem mAdapterGenre;
    private RecyclerView mGenreList;
    /**
     * Kept on the fragment instance rather than the view, so the data outlives view recreation.
     */
    private ArrayList<Genre> mGenreData = new ArrayList<>();
    private AdapterArtistHomeItem mAdapterArtist;
    private RecyclerView mArtistList;
    private ArrayList<Track> mArtistData = new ArrayList<>();
    private ArrayList<Track> mTrackData = new ArrayList<>();
    private NestedScrollView mSVHome;
    private View mRootView;

    public FragmentHome() {
    }

    public static FragmentHome newInstance() {
        FragmentHome fragmentHome = new FragmentHome();
        return fragmentHome;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container to attach to, no view is inflated and null is returned.
        if (container == null) {
            return null;
        }

        mActivity = (ActivityMain) getActivity();

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.fragment_home, container, false);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Records the active screen in the shared Config.CURRENT_FRAGMENT field.
        Config.CURRENT_FRAGMENT = "HOME";

        if (mActivity.mIsShowTextSearch) {
            mActivity.hideSearchField();
        }

        // Runs before getGenreList and getSongList, which consult Config.GetExpireList when
        // choosing between cache and network.
        Utils.getExpireList(mActivity);

        mActivity.showToolbar(View.VISIBLE);
        mActivity.setNavIconHome();
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(getResources().getString(R.string.app_name));
        mActivity.setCheckMenuHome();
        mActivity.showFavoriteItem(false);

        mGenreList = mRootView.findViewById(R.id.rv_genre_list);
        mGenreList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mActivity);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGenreList.setLayoutManager(llm);

        // A no-argument adapter is attached until setGenreAdapter replaces it with one built from
        // mGenreData.
        mGenreList.setAdapter(new AdapterCategoryHomeItem());


        mArtistList = mRootView.findViewById(R.id.rv_artist_list);
        mArtistList.setHasFixedSize(true);
        llm = new LinearLayoutManager(mActivity);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mArtistList.setLayoutManager(llm);

        // Same placeholder pattern as the genre strip; setArtistListAdapter swaps in the real
        // adapter.
        mArtistList.setAdapter(new AdapterArtistHomeItem());


        //SCROLL VIEW LISTENER
        mSVHome = mRootView.findViewById(R.id.sv_home);
        mSVHome.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scrolling down (scrollY growing) hides the toolbar and scrolling up shows it; an
                // unchanged scrollY leaves it as it is.
                if (scrollY > oldScrollY) {
                    mActivity.hideAnimatedToolbar();
                }
                if (scrollY < oldScrollY) {
                    mActivity.showAnimatedToolbar();
                }
            }
        });

        //BUTTON OF TOP SONGS LIST
        final Button btnTopSongList = mRootView.findViewById(R.id.btn_top_songs_list);
        btnTopSongList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragmentTopSongList = FragmentTopSongList.newInstance();
                FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.main_layout, fragmentTopSongList);
                // Pushing onto the back stack lets Back return to this screen, which re-runs
                // onActivityCreated on the same instance.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // On such a return the genre list is still held, so the adapter is rebuilt without a new
        // fetch.
        if (mGenreData.size() == 0) {
            getGenreList();
        } else {
            setGenreAdapter();
        }

        // Only mTrackData is tested because songs and artists come from the same response and are
        // always assigned together.
        if (mTrackData.size() == 0) {
            getSongList();
        } else {
            setSongListAdapter();
            setArtistListAdapter();
        }

    }

    public void getSongList() {
        // An empty CACHE_FEATURED_TRACKS value or a set Config.GetExpireList forces a network
        // fetch; any other value is parsed as cached JSON.
        if (Config.getPreference().getString("CACHE_FEATURED_TRACKS").equals("") || Config.GetExpireList) {
            // Requests 40 featured tracks; the song list is then cut to data.getResults(15).
            Call<DataTrack> call = RestClient.getApiService().GetFeaturedTrack(40);
            call.enqueue(new Callback<DataTrack>() {
                @Override
                public void onResponse(Call<DataTrack> call, Response<DataTrack> response) {

                    // An unsuccessful HTTP status or a null body leaves the lists and the cache
                    // unchanged and shows no message.
                    if (response.isSuccessful()) {

                        DataTrack data = response.body();

                        if (data != null) {

                            mTrackData = data.getResults(15);
                            mArtistData = data.getArtist();

                            setSongListAdapter();
                            setArtistListAdapter();

                            // The whole DataTrack is cached, not the trimmed lists, so the cache
                            // branch can apply getResults(15) and getArtist() exactly as here.
                            String JSON = new Gson().toJson(data);
                            Config.getPreference().putString("CACHE_FEATURED_TRACKS", JSON);
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataTrack> call, Throwable t) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_top), Toast.LENGTH_SHORT).show();
                    // Leaving mTrackData empty makes the next onActivityCreated try the fetch
                    // again.
                    mTrackData.clear();
                }
            });
        } else {
            String saveRecords = Config.getPreference().getString("CACHE_FEATURED_TRACKS");
            Type type = new TypeToken<DataTrack>() {
            }.getType();
            // Parsed back into the same DataTrack type that was serialized when the cache was
            // written.
            DataTrack data = new Gson().fromJson(saveRecords, type);

            mTrackData = data.getResults(15);
            mArtistData = data.getArtist();

            setSongListAdapter();
            setArtistListAdapter();
        }
    }

    private void setSongListAdapter() {
        // Posting to the UI thread keeps the view changes valid whether the caller is a network
        // callback or the cache path.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Song rows go into a plain LinearLayout instead of a RecyclerView, so one row
                // view is inflated per track.
                LinearLayout mSongList = mRootView.findViewById(R.id.ly_song_list);

                for (int i = 0; i < mTrackData.size(); i++) {
                    final Track track = mTrackData.get(i);
                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with a null root, so the layout params are supplied when the row is
                    // added below.
                    View view = inflater.inflate(R.layout.custom_topsong_item, null);

                    TextView songTitle = view.findViewById(R.id.tv_song_title);
                    songTitle.setText(track.getName().toUpperCase());

                    TextView artistTitle = view.findViewById(R.id.tv_artist_title);
                    artistTitle.setText(track.getArtist_name().toUpperCase());

                    SimpleDraweeView imageSongItem = view.findViewById(R.id.f_artist_image);
                    imageSongItem.setImageURI(Uri.parse(track.getImage()));

                    ImageView imgMenu = view.findViewById(R.id.iv_menu_song);
                    imgMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chosen track is stored on the activity before its menu opens, so
                            // a later download action there knows which track to use.
                            mActivity.mTrackToDownload = track;
                            mActivity.showSongMenu(track);
                        }
                    });

                    // Inserting at index i keeps the rows in the same order as mTrackData.
                    mSongList.addView(view, i, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                    );

                    // A final copy of i is needed for the click listener; a tap plays mTrackData
                    // from that index, so tapping the third row starts at position 2.
                    final int position = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.setSmallPlayer(mTrackData, position);
                        }
                    });

                }
            }
        });
    }

    private void setArtistListAdapter() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the placeholder adapter set in onActivityCreated.
                mAdapterArtist = new AdapterArtistHomeItem(mActivity, mArtistData);
                mArtistList.setAdapter(mAdapterArtist);
            }
        });
    }

    public void getGenreList() {
        // Same cache-or-network choice as getSongList, keyed on CACHE_GENRES and served by
        // MNCdnRestClient.
        if (Config.getPreference().getString("CACHE_GENRES").equals("") || Config.GetExpireList) {
            Call<DataGenre> call = MNCdnRestClient.getApiService().GetGenres();
            call.enqueue(new Callback<DataGenre>() {
                @Override
                public void onResponse(Call<DataGenre> call, Response<DataGenre> response) {
                    // No status check here; any non-null body is used, and a null one is ignored.
                    DataGenre data = response.body();

                    if (data != null) {
                        mGenreData = data.getGenres();
                        setGenreAdapter();
                        // Only the genre list is cached, not the whole DataGenre, which is why the
                        // cache branch parses an ArrayList<Genre>.
                        String JSON = new Gson().toJson(mGenreData);
                        Config.getPreference().putString("CACHE_GENRES", JSON);
                    }
                }

                @Override
                public void onFailure(Call<DataGenre> call, Throwable t) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_genres), Toast.LENGTH_SHORT).show();
                    // An empty list makes the next onActivityCreated retry the request.
                    mGenreData.clear();
                }
            });
        } else {
            String saveGenresList = Config.getPreference().getString("CACHE_GENRES");
            Type listType = new TypeToken<ArrayList<Genre>>() {
            }.getType();
            mGenreData = new Gson().fromJson(saveGenresList, listType);
            setGenreAdapter();
        }
    }

    private void setGenreAdapter() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapterGenre = new AdapterCategoryHomeItem(mActivity, mGenreData);
                mGenreList.setAdapter(mAdapterGenre);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only the in-memory lists are emptied; the preference caches stay, so a later home screen
        // can load from them without the network.
        mGenreData.clear();
        mArtistData.clear();
        mTrackData.clear();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen each time the fragment resumes, including on return from the back
        // stack.
        mActivity.FireBaseSendScreen();
    }
}
