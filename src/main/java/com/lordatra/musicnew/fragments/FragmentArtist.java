/*
 * Shows one artist's page: a header image with a blurred copy behind it, up to twelve of the
 * artist's songs, a horizontal album strip and a horizontal strip of other artists. newInstance
 * packs the ids into the arguments, onCreateView copies them into static fields and
 * Config.CURRENT_ARTIST, and onActivityCreated wires the views and picks a source: RestClient when
 * the MN id is null, MNRestClient otherwise. Each loader first reads a JSON string stored in
 * preferences under a per-list key and calls the service only when that string is empty or
 * Config.GetExpireList is set. Loaded lists go to a set...Adapter method that updates the views
 * through runOnUiThread, and the other-artists strip loads 800 ms after setup.
 */
package com.lordatra.musicnew.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import com.activeandroid.query.Select;
import com.lordatra.musicnew.ActivityMain;
import com.lordatra.musicnew.R;
import com.lordatra.musicnew.adapters.AdapterAlbumItem;
import com.lordatra.musicnew.adapters.AdapterArtistItem;
import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.pojo.Album;
import com.lordatra.musicnew.pojo.Artist;
import com.lordatra.musicnew.pojo.DataArtist;
import com.lordatra.musicnew.pojo.DataMNAlbums;
import com.lordatra.musicnew.pojo.DataMNArtists;
import com.lordatra.musicnew.pojo.DataMNSongs;
import com.lordatra.musicnew.pojo.Track;
import com.lordatra.musicnew.rest.MNRestClient;
import com.lordatra.musicnew.rest.RestClient;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentArtist extends Fragment {

    /**
     * Owning activity, cast in onCreateView; every toolbar change, toast, player call and
     * UI-thread hop below goes through it, so onCreateView must run before any other method here.
     */
    private ActivityMain mActivity;
    // Use mRootView for handling views
    private View mRootView;
    /**
     * Static, so each instance's onCreateView overwrites these for the whole class; mId is only a
     * copy of mArtistId, and mMnArtistId being null is what selects the RestClient path over the
     * MNRestClient path.
     */
    public static String mId, mMnArtistId;
    /**
     * Replaced wholesale by each song loader and shared by setSongListAdapter and the play button,
     * which always start playback from this list.
     */
    private ArrayList<Track> mTrackData = new ArrayList<>();
    /**
     * Replaced by each album loader and handed to a new AdapterAlbumItem in setAlbumListAdapter.
     */
    private ArrayList<Album> mAlbumData = new ArrayList<>();

    private RecyclerView mAlbumsList;
    private RecyclerView mArtistList;

    /**
     * Last vertical scroll offset of the detail scroll view, compared against 15 in the scroll
     * listener and reset to zero in onDestroy.
     */
    private int scrollDy = 0;
    /**
     * Other artists shown in the lower strip; setArtistListAdapter shuffles this list in place
     * before taking a slice.
     */
    private ArrayList<Artist> mArtistData = new ArrayList<>();

    private Button mArtistPlay;
    /**
     * Starts hidden in onActivityCreated and becomes visible only when the song list holds more
     * tracks than maxTotalTracks.
     */
    private Button mMoreSongs;
    private Button mMoreAlbums;
    private TextView mAlbumText;
    private NestedScrollView mScrollArtistDetail;
    private TextView mArtistTitle;
    private AdapterAlbumItem mAdapterAlbum;
    /**
     * Created lazily by showProgressDialog and reused after that, so repeated loads show the same
     * dialog.
     */
    public ProgressDialog mProgressDialog;
    /**
     * Static; set from the first result of the RestClient artist response, whether fresh or read
     * back from the cache.
     */
    public static Artist mArtist;
    public static String mArtistId, mArtistImage, mArtistName;

    /**
     * Argument keys shared by both newInstance overloads and read back in onCreateView.
     */
    private static final String ARTISTID_KEY = "artistId_key";
    private static final String ARTISTIMAGE_KEY = "artistImage_key";
    private static final String ARTISTNAME_KEY = "artistName_key";
    private static final String ARTISTMNID_KEY = "artistMn_Id_key";

    /**
     * Cap on song rows built in setSongListAdapter; more tracks than this also reveals the
     * more-songs button.
     */
    private int maxTotalTracks = 12;

    /**
     * Builds the fragment with the MN id set, so onActivityCreated takes the MNRestClient path.
     */
    public static FragmentArtist newInstance(String artistId, String artistImage, String artistName, String artistMnId) {
        FragmentArtist myFragment = new FragmentArtist();
        Bundle args = new Bundle();

        args.putSerializable(ARTISTID_KEY, artistId);
        args.putSerializable(ARTISTIMAGE_KEY, artistImage);
        args.putSerializable(ARTISTNAME_KEY, artistName);
        args.putSerializable(ARTISTMNID_KEY, artistMnId);

        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * Builds the fragment without an MN id, so getString returns null for that key in onCreateView
     * and the RestClient path is taken.
     */
    public static FragmentArtist newInstance(String artistId, String artistImage, String artistName) {
        FragmentArtist myFragment = new FragmentArtist();
        Bundle args = new Bundle();

        args.putSerializable(ARTISTID_KEY, artistId);
        args.putSerializable(ARTISTIMAGE_KEY, artistImage);
        args.putSerializable(ARTISTNAME_KEY, artistName);

        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * Copies the arguments into the static fields and publishes them as Config.CURRENT_ARTIST
     * before inflating; view lookups are deferred to onActivityCreated, which relies on mRootView
     * set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container nothing is inflated and null is returned, so the fields and
        // Config.CURRENT_ARTIST stay as they were.
        if (container == null) {
            return null;
        }

        mArtistId = getArguments().getString(ARTISTID_KEY);
        mArtistImage = getArguments().getString(ARTISTIMAGE_KEY);
        mArtistName = getArguments().getString(ARTISTNAME_KEY);
        mMnArtistId = getArguments().getString(ARTISTMNID_KEY);

        mActivity = (ActivityMain) getActivity();
        mId = mArtistId;

        // A fresh Artist object each time, so earlier values are not carried over from a previous
        // artist page; onDestroy sets it back to null.
        Config.CURRENT_ARTIST = new Artist();
        Config.CURRENT_ARTIST.setId(mArtistId);
        Config.CURRENT_ARTIST.setName(mArtistName);
        Config.CURRENT_ARTIST.setImage(mArtistImage);
        Config.CURRENT_ARTIST.setMnId(mMnArtistId);

        mRootView = inflater.inflate(R.layout.fragment_artist, container, false);

        return mRootView;
    }

    /**
     * Sets up the toolbar, finds the views, installs listeners, starts the song and album loaders
     * and schedules the other-artists loader.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Global markers read elsewhere to know which screen is showing and which artist it is
        // for.
        Config.CURRENT_FRAGMENT = "ARTIST";

        Config.CURRENT_ARTIST_NAME = mArtistName;

        // Set nav icon to back and toolbar transparent background
        mActivity.setNavIconBack();
        // The page starts with a transparent, untitled toolbar; the scroll listener below switches
        // it to the default style with the artist name.
        mActivity.setBackgroundTransparentToolbar();
        mActivity.setTitleToolbar("");
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(true);

        mArtistPlay = mRootView.findViewById(R.id.ib_artist_play);
        mMoreSongs = mRootView.findViewById(R.id.btn_more_songs);
        // Hidden until setSongListAdapter finds more tracks than it shows.
        mMoreSongs.setVisibility(View.GONE);
        mMoreAlbums = mRootView.findViewById(R.id.btn_more_albums);
        mAlbumText = mRootView.findViewById(R.id.tv_title_albums);

        // Marks the artist as a favourite only when exactly one stored row matches; zero rows, or
        // an error during the lookup, leave the toolbar item unchecked.
        if (verifyArtistFavorite() == 1) mActivity.checkFavoriteArtist();

        final AppBarLayout appBarLayout = mRootView.findViewById(R.id.al_artist_layout);
        mScrollArtistDetail = mRootView.findViewById(R.id.sv_artist_detail);
        // Past 15 pixels of scroll the toolbar gets its default background and the artist name,
        // and the app bar is collapsed without animation on API 18 and up; at 15 or less it
        // returns to transparent with no title.
        mScrollArtistDetail.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                scrollDy = scrollY;
                if (scrollDy > 15) {
                    mActivity.setBackgroundDefaultToolbar();
                    mActivity.setTitleToolbar(mArtistName);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        appBarLayout.setExpanded(false,false);
                    }
                } else {
                    mActivity.setBackgroundTransparentToolbar();
                    mActivity.setTitleToolbar("");
                }
            }
        });

        // Both strips start with an empty adapter so they have one before their data arrives;
        // setAlbumListAdapter and setArtistListAdapter later replace it.
        mAlbumsList = mRootView.findViewById(R.id.rv_albums_list);
        mAlbumsList.setHasFixedSize(true);
        LinearLayoutManager layoutAlbumsManager = new LinearLayoutManager(mActivity);
        layoutAlbumsManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mAlbumsList.setLayoutManager(layoutAlbumsManager);
        mAlbumsList.setAdapter(new AdapterAlbumItem());

        mArtistList = mRootView.findViewById(R.id.rv_artists_list);
        mArtistList.setHasFixedSize(true);
        LinearLayoutManager layoutArtistManager = new LinearLayoutManager(mActivity);
        layoutArtistManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mArtistList.setLayoutManager(layoutArtistManager);
        mArtistList.setAdapter(new AdapterArtistItem());

        mArtistTitle = mRootView.findViewById(R.id.tv_artist_title);
        mArtistTitle.setText(mArtistName);

        // A null MN id means the RestClient service; there setArtistDetail runs inside getSongList
        // once a response or cached result is known, while the MN path sets the header right away
        // from the passed image and name.
        if (mMnArtistId == null) {
            getSongList();
            getAlbumList();
        }
        else {
            setArtistDetail(mArtistImage, mArtistName);
            getMNSongList();
            getMNAlbumList();
        }

        // Always starts at the first track of whatever mTrackData holds when tapped, which may
        // still be empty before the song loader finishes.
        mArtistPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.setSmallPlayer(mTrackData, 0);
            }
        });

        // Both more-buttons swap the main layout to a list fragment for the same artist and add it
        // to the back stack, so Back returns to this page.
        mMoreSongs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentArtistSongs nextFrag= FragmentArtistSongs.newInstance(mArtistId, mArtistName, mMnArtistId);
                FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_layout, nextFrag );
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        mMoreAlbums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentAlbumsList nextFrag= FragmentAlbumsList.newInstance(mArtistId, mArtistName, mMnArtistId);
                FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_layout, nextFrag );
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // The other-artists strip is requested 800 ms after setup, later than the song and album
        // requests started above.
        int topListDelay = 800;
        new Handler().postDelayed(getRunnableArtistList(), topListDelay);
    }

    /**
     * Loads the artist image into the round header view and a blurred copy into the background
     * view, then sets the title text.
     */
    private void setArtistDetail(String artistImage, String artistName){

        // An empty image string falls back to the image passed in the arguments; a null
        // artistImage would throw here.
        String artistImageUrl = artistImage.equals("") ? mArtistImage : artistImage;

        SimpleDraweeView artistImgView = mRootView.findViewById(R.id.f_artist_image);
        artistImgView.setImageURI(Uri.parse(artistImageUrl));

        SimpleDraweeView artistBgImg = mRootView.findViewById(R.id.f_artist_background);

        artistBgImg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

        Uri uri = Uri.parse(artistImageUrl);

        // The background uses the same image with a box blur of radius 20 applied by Fresco's
        // postprocessor, centre-cropped to fill the view.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setPostprocessor(new IterativeBoxBlurPostProcessor(20))
                .build();
        // Passing the old controller lets Fresco reuse it when the header is set more than once,
        // as happens when the cached and network paths both call this.
        artistBgImg.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(artistBgImg.getController())
                .build());

        mArtistTitle.setText(artistName);

    }

    /**
     * Chooses which other-artists loader to run at call time, from mMnArtistId as it is when the
     * delayed runnable fires.
     */
    private Runnable getRunnableArtistList()
    {
        return new Runnable(){
            public void run() {
                if (mMnArtistId == null) getSimilarArtistList();
                else getSimilarMNArtistList();
            }
        };
    }

    /**
     * Counts stored ActiveAndroid Artist rows whose artistId equals mArtistId; any exception is
     * printed and 0 is returned.
     */
    public int verifyArtistFavorite(){
        int results = 0;
        try {
            List<com.lordatra.musicnew.model.Artist> listValues = new Select()
                    .from(com.lordatra.musicnew.model.Artist.class).where("artistId = ?", mArtistId).execute();
            results = listValues.size();

        } catch (Exception ex) { ex.printStackTrace(); }
        return results;
    }

    /**
     * Loads up to 15 tracks from MNRestClient, or the cached track list, and shows them; the
     * progress dialog is dismissed on every branch.
     */
    public void getMNSongList() {
        showProgressDialog();
        // The MN song cache stores only the track list, so the cached branch deserializes an
        // ArrayList of Track rather than a response object.
        final String url_cache = "CACHE_ARTIST_TRACKS_" + this.mMnArtistId;
        if (Config.getPreference().getString(url_cache).equals("") || Config.GetExpireList) {
            Call<DataMNSongs> responseCall =  MNRestClient.getApiService().GetMNArtistTracks(this.mMnArtistId, 15);
            responseCall.enqueue(new Callback<DataMNSongs>() {
                @Override
                public void onResponse(Call<DataMNSongs> call, Response<DataMNSongs> response) {
                    if (response.isSuccessful()) {
                        DataMNSongs resource = response.body();
                        if (resource != null){

                            // Only successful responses with a body are cached; a later open with
                            // an empty key fetches again. With 15 tracks asked for and 12 shown,
                            // the more-songs button appears only when 13 to 15 come back.
                            mTrackData = resource.getTracks();
                            setSongListAdapter();

                            Gson gson = new Gson();
                            String json = gson.toJson(mTrackData);
                            Config.getPreference().putString(url_cache, json);

                        }
                    } else {
                        // An error status shows a toast but leaves mTrackData and the cache
                        // untouched.
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_song), Toast.LENGTH_SHORT).show();
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<DataMNSongs> call, Throwable t) {
                    // A network failure empties the in-memory track list so the play button has
                    // nothing to start.
                    dismissProgressDialog();
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_song), Toast.LENGTH_SHORT).show();
                    mTrackData.clear();
                }
            });
        } else {
            // Update songs adapter for artist tracks
            String tracksSaved = Config.getPreference().getString(url_cache);
            Type type = new TypeToken<ArrayList<Track>>() {
            }.getType();
            // Cached JSON is turned back into the track list and drawn exactly as a fresh response
            // would be.
            mTrackData = new Gson().fromJson(tracksSaved, type);
            setSongListAdapter();
            dismissProgressDialog();
        }
    }

    /***
     * Get the full list of artist song calling the web server
     */
    public void getSongList() {
        // The dialog is shown before the cache check, so both branches must dismiss it.
        showProgressDialog();
        // Same key prefix as the MN loader, keyed here by mArtistId instead of the MN id.
        final String url_cache = "CACHE_ARTIST_TRACKS_" + this.mArtistId;

        if (Config.getPreference().getString(url_cache).equals("") || Config.GetExpireList) {

            Call<DataArtist> call = RestClient.getApiService().GetArtistTracks(this.mArtistId);
            call.enqueue(new Callback<DataArtist>() {

                @Override
                public void onResponse(Call<DataArtist> call, Response<DataArtist> response) {
                    if (response.isSuccessful()) {
                        DataArtist resource = response.body();

                        // Uses only the first result; its image and name replace the header set
                        // from the arguments, and its tracks become the song list.
                        if (resource != null && resource.getResults().size() > 0) {

                            //Hay detalle y canciones del artista en el servicio DNA
                            mArtist = resource.getResults().get(0);
                            setArtistDetail(mArtist.getImage(), mArtist.getName());
                            mTrackData = mArtist.getArtistTracks();
                            setSongListAdapter();

                            Gson gson = new Gson();
                            // The whole response is cached, not just the tracks, which is why the
                            // cached branch below reads back a DataArtist and takes its first
                            // result.
                            String json = gson.toJson(resource);
                            Config.getPreference().putString(url_cache, json);
                        } else {
                            //En el servicio DNA no existe detalle ni canciones del artista
                            setArtistDetail(mArtistImage, mArtistName);
                            LinearLayout songsContent =  mRootView.findViewById(R.id.ly_songs_list);
                            songsContent.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_song),
                                Toast.LENGTH_SHORT).show();
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<DataArtist> call, Throwable t) {
                    dismissProgressDialog();
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_song),
                            Toast.LENGTH_SHORT).show();
                    mTrackData.clear();
                }
            });

        } else {

            // Update songs adapter for artist tracks
            String tracksSaved = Config.getPreference().getString(url_cache);
            Type type = new TypeToken<DataArtist>() {
            }.getType();
            DataArtist resource = new Gson().fromJson(tracksSaved, type);
            // Safe to take index 0 here only because the network branch caches a response after
            // checking it has at least one result.
            mArtist = resource.getResults().get(0);
            setArtistDetail(mArtist.getImage(), mArtist.getName());
            mTrackData = mArtist.getArtistTracks();
            setSongListAdapter();
            dismissProgressDialog();

        }
    }

    /**
     * Inflates one row per track, up to maxTotalTracks, into the songs layout on the UI thread and
     * sets the button and section visibility from the full list size.
     */
    public void setSongListAdapter() {
        // Load the song list on main thread
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                LinearLayout songsContent =  mRootView.findViewById(R.id.ly_songs_list);

                // Example: 20 tracks give 12 rows and reveal the more-songs button; 5 tracks give
                // 5 rows and the button stays hidden.
                final int songsTotalSize = (mTrackData.size() > maxTotalTracks) ? maxTotalTracks : mTrackData.size();

                for (int i = 0; i < songsTotalSize; i++) {

                    final Track track = mTrackData.get(i);

                    //Generate a xml instance linear layout
                    LayoutInflater vi;
                    vi = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = vi.inflate(R.layout.custom_artist_song_item, null);

                    // set value into textview
                    TextView indexText = v.findViewById(R.id.tv_index_song);
                    // Rows are numbered from 1, so index 0 shows "1".
                    indexText.setText("" + (i + 1));
                    TextView trackName = v.findViewById(R.id.tv_song_name);
                    trackName.setText(track.getName());
                    TextView trackArtist = v.findViewById(R.id.tv_artist_name);
                    // Every row shows the name from the arguments, not a per-track artist.
                    trackArtist.setText(mArtistName);

                    ImageView moreOptions = v.findViewById(R.id.iv_menu_options);
                    moreOptions.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The activity keeps the tapped track so its download action knows
                            // what to fetch.
                            mActivity.mTrackToDownload = track;
                            mActivity.showSongMenu(track);
                        }
                    });

                    // Inserting at index i puts rows 0 to n-1 ahead of whatever children the
                    // layout already holds, in track order.
                    songsContent.addView(v, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    // Copied into a final local so each row's listener opens the player at its own
                    // track.
                    final int position = i;
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           mActivity.setSmallPlayer(mTrackData, position);
                       }
                    });
                }

                if (mTrackData.size() > maxTotalTracks) mMoreSongs.setVisibility(View.VISIBLE);
                // An empty list hides the whole songs section.
                if (mTrackData.size() == 0) {
                    songsContent.setVisibility(View.GONE);
                }

            }
        });

    }

    /**
     * Loads the artist's albums from MNRestClient or the cached album list; this loader shows no
     * progress dialog, and an error response or failure leaves the strip unchanged.
     */
    public void getMNAlbumList(){
        final String url_cache = "CACHE_ARTIST_ALBUMS_" + this.mMnArtistId;
        if (Config.getPreference().getString(url_cache).equals("") || Config.GetExpireList) {
            Call<DataMNAlbums> responseCall =  MNRestClient.getApiService().GetMNArtistAlbums(this.mMnArtistId);
            responseCall.enqueue(new Callback<DataMNAlbums>() {
                @Override
                public void onResponse(Call<DataMNAlbums> call, Response<DataMNAlbums> response) {
                    if (response.isSuccessful()) {
                        DataMNAlbums resource = response.body();
                        if (resource != null){
                            // The album list alone is cached, matching what the cached branch
                            // below deserializes.
                            mAlbumData = resource.getAlbums();
                            setAlbumListAdapter();

                            Gson gson = new Gson();
                            String json = gson.toJson(mAlbumData);
                            Config.getPreference().putString(url_cache, json);
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataMNAlbums> call, Throwable t) {
                }
            });
        } else {
            // Update album adapter for artist albums
            String albumsSaved = Config.getPreference().getString(url_cache);
            // Rebuilds the cached album list and shows it as a fresh response would be shown.
            Type type = new TypeToken<ArrayList<Album>>() {}.getType();
            mAlbumData = new Gson().fromJson(albumsSaved, type);
            setAlbumListAdapter();
        }
    }

    /***
     * Get the list of artist albums calling the web server
     */
    public void getAlbumList() {
        // Album cache key keyed by mArtistId; it holds just the album list, unlike the song cache,
        // which holds the whole response.
        final String url_cache = "CACHE_ARTIST_ALBUMS_" + this.mArtistId;

        if (Config.getPreference().getString(url_cache).equals("") || Config.GetExpireList) {

            Call<DataArtist> call = RestClient.getApiService().GetArtistAlbums(this.mArtistId);
            call.enqueue(new Callback<DataArtist>() {

                @Override
                public void onResponse(Call<DataArtist> call, Response<DataArtist> response) {
                    if (response.isSuccessful()) {
                        DataArtist resource = response.body();

                        if (resource != null && resource.getResults().size() > 0) {
                            // Albums come from the first result only; other results are ignored.
                            mAlbumData = resource.getResults().get(0).getAlbums();
                            setAlbumListAdapter();

                            // Store the data in local storage
                            Gson gson = new Gson();
                            String json = gson.toJson(mAlbumData);
                            Config.getPreference().putString(url_cache, json);
                        }

                        // An empty result list hides the albums title and the more-albums button,
                        // leaving the empty strip set in onActivityCreated.
                        if (resource != null && resource.getResults().size() == 0) {
                            mMoreAlbums.setVisibility(View.GONE);
                            mAlbumText.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataArtist> call, Throwable t) {
                    // A failure shows a toast and empties the in-memory album list, but leaves the
                    // adapter already shown in place.
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_albums), Toast.LENGTH_SHORT).show();
                    mAlbumData.clear();
                }
            });

        } else {

            // Update album adapter for artist albums
            String albumsSaved = Config.getPreference().getString(url_cache);
            Type type = new TypeToken<ArrayList<Album>>() {
            }.getType();
            mAlbumData = new Gson().fromJson(albumsSaved, type);
            setAlbumListAdapter();
        }
    }

    /**
     * Builds a new adapter on every call rather than updating the old one, passing the artist name
     * from the arguments along with the albums.
     */
    public void setAlbumListAdapter() {
        // Update albums adapter for artist albums
        // This runs in the UI Thread
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mAdapterAlbum = new AdapterAlbumItem(mAlbumData, mActivity, mArtistName);
                mAlbumsList.setAdapter(mAdapterAlbum);
            }
        });
    }

    /**
     * Fills the other-artists strip from the top 200 MN artists; the cache key has no artist id,
     * so every MN artist page shares and reuses one stored list.
     */
    public void getSimilarMNArtistList(){

        if (Config.getPreference().getString("CACHE_ARTIST_SIMILAR_MNTOP").equals("") || Config.GetExpireList) {
            Call<DataMNArtists> responseCall =  MNRestClient.getApiService().GetMNTopArtists(200);
            responseCall.enqueue(new Callback<DataMNArtists>() {
                @Override
                public void onResponse(Call<DataMNArtists> call, Response<DataMNArtists> response) {
                    if (response.isSuccessful()) {
                        DataMNArtists resource = response.body();
                        if (resource != null){
                            // The full 200-artist list is cached, and setArtistListAdapter picks a
                            // random 15 of it each time.
                            mArtistData = resource.getArtists();
                            setArtistListAdapter();

                            Gson gson = new Gson();
                            String json = gson.toJson(mArtistData);
                            Config.getPreference().putString("CACHE_ARTIST_SIMILAR_MNTOP", json);
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataMNArtists> call, Throwable t) {
                }
            });
        } else {
            // Update the similar artists adapter from the saved list
            String artistsSaved = Config.getPreference().getString("CACHE_ARTIST_SIMILAR_MNTOP");
            Type type = new TypeToken<ArrayList<Artist>>() {}.getType();
            mArtistData = new Gson().fromJson(artistsSaved, type);
            setArtistListAdapter();
        }
    }


    /**
     * Fills the other-artists strip through RestClient; the request takes no artist id and asks
     * for 70 artists with "popularity_month_desc" and 1, while the result is stored under this
     * artist's own key.
     */
    public void getSimilarArtistList() {
        // Get the similar artists list
        final String url_cache = "CACHE_ARTIST_SIMILAR_" + this.mArtistId;

        if (Config.getPreference().getString(url_cache).equals("") || Config.GetExpireList) {
            int limit_similars = 70;
            Call<DataArtist> call = RestClient.getApiService().GetArtistSimilar("popularity_month_desc", String.valueOf(limit_similars), 1);
            call.enqueue(new Callback<DataArtist>() {

                @Override
                public void onResponse(Call<DataArtist> call, Response<DataArtist> response) {
                    if (response.isSuccessful()) {
                        DataArtist resource = response.body();
                        if (resource != null) {
                            // Cached before the adapter is set; on failure the list is cleared and
                            // the strip keeps the empty adapter.
                            mArtistData = resource.getResults();

                            // set value into dataset and save a local copy
                            String json = new Gson().toJson(mArtistData);
                            Config.getPreference().putString(url_cache, json);

                            setArtistListAdapter();
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataArtist> call, Throwable t) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_artist), Toast.LENGTH_SHORT).show();
                    mArtistData.clear();
                }
            });
        } else {
            String artistsSaved = Config.getPreference().getString(url_cache);
            Type type = new TypeToken<ArrayList<Artist>>() {
            }.getType();
            // The cached list is shuffled again in setArtistListAdapter, so each visit shows a
            // different selection.
            mArtistData = new Gson().fromJson(artistsSaved, type);
            setArtistListAdapter();
        }
    }

    /***
     * Shuffle the artists and show the last 15 in the similar artists list
     * This runs in the UI thread
     */
    private void setArtistListAdapter() {
        // Shuffling happens in place on mArtistData, so the stored order changes on each call.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Collections.shuffle(mArtistData);

                // Takes the last up to 15 items: with 70 artists that is indices 55 to 69, and
                // with 10 artists max(0, -5) gives 0, so all 10. The copy keeps the adapter off a
                // subList view of mArtistData.
                ArrayList<Artist> sub = new ArrayList<>(mArtistData.subList(Math.max(0, mArtistData.size() - 15), mArtistData.size()));

                AdapterArtistItem fAdapter = new AdapterArtistItem(mActivity, sub);
                mArtistList.setAdapter(fAdapter);
            }
        });
    }

    /**
     * Empties both lists and dismisses any open dialog before the base call, and clears
     * Config.CURRENT_ARTIST last so other screens stop seeing this artist.
     */
    @Override
    public void onDestroy() {
        mTrackData.clear();
        mAlbumData.clear();
        scrollDy = 0;
        dismissProgressDialog();
        super.onDestroy();
        Config.CURRENT_ARTIST = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen through the activity each time the fragment resumes, not only on
        // first creation.
        mActivity.FireBaseSendScreen();
    }

    /***
     * Show a loader animation in the main content area
     */
    private void showProgressDialog() {

        // Built once per fragment with a spinner style and the loading text; later calls only show
        // it again.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));
        }

        mProgressDialog.show();
    }

    /***
     * Dismiss the loader animation on the main content area
     */
    private void dismissProgressDialog() {

        // Dismisses only when the dialog exists and is showing, so calling this again, or before
        // any show, does nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

    }
}
