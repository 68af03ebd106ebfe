/*
 * Shows one genre's detail screen: its title and image, a blurred copy of the image as background,
 * a horizontal artist list and a vertical list of song rows. newInstance stores the id, name and
 * image in the arguments, and onCreateView reads them back and inflates the layout.
 * onActivityCreated then wires the views and calls getGenreDetailList, which fills mTrackData and
 * mArtistData from stored JSON or from the network and builds both lists. The play button and each
 * song row pass mTrackData and a start index to the activity's player, while scrolling switches
 * the toolbar between transparent and default.
 */
package com.lordatra.musicnew.fragments;

import android.app.ProgressDialog;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.musicnew.ActivityMain;
import com.lordatra.musicnew.R;
import com.lordatra.musicnew.adapters.AdapterArtistHomeItem;
import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.pojo.DataTrack;
import com.lordatra.musicnew.pojo.Track;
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

public class FragmentGenre extends Fragment {

    /**
     * Bundle keys used by newInstance to store the genre values and by onCreateView to read them
     * back.
     */
    private static final String GENRE_ID_KEY = "genre_id_key";
    private static final String GENRE_NAME_KEY = "genre_name_key";
    private static final String GENRE_IMAGE_KEY = "genre_image_key";

    private View mRootView;

    private ActivityMain mActivity;

    private ProgressDialog mProgressDialog;

    /**
     * The id forms the cache key, the name is the request parameter and toolbar title, and the
     * image is the URI for both pictures.
     */
    private String mGenreId, mGenreName, mGenreImage;

    private Button mGenrePlay;
    private RecyclerView mArtistList;
    private AdapterArtistHomeItem mAdapterArtist;
    /**
     * mArtistData feeds the horizontal artist list; mTrackData feeds the song rows and is the
     * queue handed to the player.
     */
    private ArrayList<Track> mArtistData = new ArrayList<>();
    private ArrayList<Track> mTrackData = new ArrayList<>();
    private NestedScrollView mScrollGenreDetail;

    /**
     * Last vertical scroll offset reported by the scroll view.
     */
    private int scrollDy = 0;

    public FragmentGenre() {
    }

    /**
     * Values go in with putSerializable and come out with getString, which works because each
     * stored value is a String.
     */
    public static FragmentGenre newInstance(String id, String name, String image) {
        FragmentGenre fragment = new FragmentGenre();
        Bundle args = new Bundle();
        args.putSerializable(GENRE_ID_KEY, id);
        args.putSerializable(GENRE_NAME_KEY, name);
        args.putSerializable(GENRE_IMAGE_KEY, image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container no view is made and the arguments are not read.
        if (container == null) {
            return null;
        }
        // Assumes arguments exist, so the fragment has to be created through newInstance.
        mGenreId = getArguments().getString(GENRE_ID_KEY);
        mGenreName = getArguments().getString(GENRE_NAME_KEY);
        mGenreImage = getArguments().getString(GENRE_IMAGE_KEY);
        mActivity = (ActivityMain) getActivity();

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.fragment_genre, container, false);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Config.CURRENT_FRAGMENT = "GENRE";

        mActivity.setNavIconBack();
        mActivity.setBackgroundTransparentToolbar();
        mActivity.setTitleToolbar("");
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);

        mArtistList = mRootView.findViewById(R.id.rv_artist_list);
        mArtistList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mArtistList.setLayoutManager(layoutManager);
        // An empty adapter is set so the list has one before data arrives; setArtistListAdapter
        // replaces it.
        mArtistList.setAdapter(new AdapterArtistHomeItem());

        ((TextView) mRootView.findViewById(R.id.tv_genre_title)).setText(mGenreName);

        SimpleDraweeView imageGenre = mRootView.findViewById(R.id.f_genre_image);
        imageGenre.setImageURI(Uri.parse(mGenreImage));

        SimpleDraweeView imageBackground = mRootView.findViewById(R.id.f_genre_background);
        imageBackground.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

        // Background shows a blurred copy of the genre image
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mGenreImage)).setPostprocessor(new IterativeBoxBlurPostProcessor(20)).build();
        // The old controller is passed so Fresco can reuse it for the view instead of starting
        // from nothing.
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                .setOldController(imageBackground.getController())
                .build();
        imageBackground.setController(controller);

        mGenrePlay = mRootView.findViewById(R.id.ib_genre_play);
        mGenrePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts at the first track; before loading finishes mTrackData is still the empty
                // initial list.
                mActivity.setSmallPlayer(mTrackData, 0);
            }
        });

        mScrollGenreDetail = mRootView.findViewById(R.id.sv_genre_detail);
        mScrollGenreDetail.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                scrollDy = scrollY;
                // Example: scrollY 16 gives the default toolbar titled with the genre name, while
                // scrollY 15 or 0 gives a transparent toolbar with no title.
                if (scrollDy > 15) {
                    mActivity.setBackgroundDefaultToolbar();
                    mActivity.setTitleToolbar(mGenreName);
                } else {
                    mActivity.setBackgroundTransparentToolbar();
                    mActivity.setTitleToolbar("");
                }
            }
        });

        getGenreDetailList();
    }

    /**
     * Shows the dialog, then takes one of two paths: the cached path parses and builds
     * synchronously, while the network path does the same work later in the callback.
     */
    private void getGenreDetailList() {

        showProgressDialog();

        // One entry per genre id, for example id "7" gives "CACHE_GENRES_DETAIL_7".
        String url_cache = "CACHE_GENRES_DETAIL_" + mGenreId;

        // Use the cached response unless it is empty or the cache has expired
        if (!Config.getPreference().getString(url_cache).equals("") && !Config.GetExpireList) {

            // The stored text is the whole DataTrack JSON written by onResponse, so both lists can
            // be rebuilt from it.
            String response = Config.getPreference().getString(url_cache);
            Type type = new TypeToken<DataTrack>() {}.getType();
            DataTrack dataTrack = new Gson().fromJson(response, type);
            mArtistData = dataTrack.getResults();
            mTrackData = dataTrack.getResults();
            mArtistData = dataTrack.getArtist();

            setSongListAdapter();
            setArtistListAdapter();

            // Because the cached path runs synchronously, the dialog shown above is dismissed
            // right away.
            dismissProgressDialog();

        } else {
            // The request is keyed by the genre name, but the result is stored under the id-based
            // key above.
            RestClient.getApiService().GetTracksByGenre(30, mGenreName).enqueue(new Callback<DataTrack>() {
                @Override
                public void onResponse(Call<DataTrack> call, Response<DataTrack> response) {
                    DataTrack dataTrack = response.body();
                    // A null body leaves the lists and the cache unchanged, and the dialog is
                    // still dismissed.
                    if (dataTrack != null) {
                        mTrackData = dataTrack.getResults();
                        mArtistData = dataTrack.getArtist();

                        setSongListAdapter();
                        setArtistListAdapter();

                        Config.getPreference().putString(url_cache, new Gson().toJson(dataTrack));
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<DataTrack> call, Throwable t) {
                    dismissProgressDialog();
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_artist), Toast.LENGTH_SHORT).show();
                    // Only the artist data is emptied here; mTrackData keeps whatever it already
                    // held.
                    mArtistData.clear();
                }
            });
        }
    }

    /**
     * Posts to the UI thread because it is also called from the network callback; each call builds
     * a new adapter over the current mArtistData.
     */
    private void setArtistListAdapter() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapterArtist = new AdapterArtistHomeItem(mActivity, mArtistData);
                mArtistList.setAdapter(mAdapterArtist);
            }
        });
    }

    /**
     * Builds song rows by inflating one view per track into ly_song_list; existing children are
     * not removed first.
     */
    private void setSongListAdapter() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout mLyCustomList = mRootView.findViewById(R.id.ly_song_list);

                for(int i=0; i<mTrackData.size(); i++) {

                    // Final copies let the click listeners capture the index and track of this
                    // row.
                    final int position = i;
                    final Track track = mTrackData.get(position);

                    View view_song;
                    LayoutInflater vi = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent, so the layout params are supplied at addView.
                    view_song = vi.inflate(R.layout.custom_topsong_item, null);

                    TextView songTitle = view_song.findViewById(R.id.tv_song_title);
                    // Uppercases the name and artist; each track needs both values set.
                    songTitle.setText(track.getName().toUpperCase());

                    TextView songArtist = view_song.findViewById(R.id.tv_artist_title);
                    songArtist.setText(track.getArtist_name().toUpperCase());

                    SimpleDraweeView songImage = view_song.findViewById(R.id.f_artist_image);
                    songImage.setImageURI(Uri.parse(track.getImage()));

                    ImageView menu = view_song.findViewById(R.id.iv_menu_song);
                    menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The activity keeps the chosen track in mTrackToDownload before the
                            // menu opens.
                            mActivity.mTrackToDownload = track;
                            mActivity.showSongMenu(track);
                        }
                    });

                    // Inserted at the track's index, so with an empty layout the third track lands
                    // at index 2 and the rows follow mTrackData's order.
                    mLyCustomList.addView(view_song, position, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    view_song.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // mTrackData is read at click time, so the player gets the list as it
                            // is when the row is tapped.
                            mActivity.setSmallPlayer(mTrackData, position);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Empties both lists and closes the dialog so it does not remain showing after the
        // fragment is gone.
        mArtistData.clear();
        mTrackData.clear();
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reports the screen each time the fragment resumes.
        mActivity.FireBaseSendScreen();
    }

    /**
     * The dialog is created once and reused by later loads.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));
        }
        mProgressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so every load outcome can
     * call it.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
