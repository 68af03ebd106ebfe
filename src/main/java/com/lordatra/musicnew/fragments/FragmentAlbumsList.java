/*
 * Lists an artist's albums in a three-column staggered grid, taking them from one of two REST
 * services or from JSON cached in preferences under a key per artist id. onCreateView reads the
 * artist id, name and mn id from the arguments. onActivityCreated sets up the toolbar and grid,
 * then picks a loader by whether the mn id is null. Both loaders hand the list to
 * setAlbumListAdapter, which swaps in a filled adapter on the UI thread, and each load shows a
 * progress dialog until it ends.
 */
package com.lordatra.musicnew.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lordatra.musicnew.ActivityMain;
import com.lordatra.musicnew.R;
import com.lordatra.musicnew.adapters.AdapterAlbumItem;
import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.pojo.Album;
import com.lordatra.musicnew.pojo.Artist;
import com.lordatra.musicnew.pojo.DataArtist;
import com.lordatra.musicnew.pojo.DataMNAlbums;
import com.lordatra.musicnew.rest.MNRestClient;
import com.lordatra.musicnew.rest.RestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentAlbumsList extends Fragment {

    public ProgressDialog mProgressDialog;
    /**
     * A null mMnArtistId selects the non-MN loader.
     */
    private String mArtistId, mArtistName, mMnArtistId;
    private ArrayList<Album> mAlbumData = new ArrayList<>();
    private AdapterAlbumItem mAdapter;
    private RecyclerView mAlbumsList;
    private View mRootView;
    private ActivityMain mActivity;

    private static final String ARGUMENTS_KEY_ID = "arguments_key_id";
    private static final String ARGUMENTS_KEY_NAME = "arguments_key_NAME";
    private static final String ARGUMENTS_KEY_MN_ID = "arguments_key_mn_id";

    public FragmentAlbumsList() {
    }

    /**
     * All three values go into the arguments; mn_id may be null, which selects the other service.
     */
    public static FragmentAlbumsList newInstance(String id, String name, String mn_id) {
        FragmentAlbumsList fragment = new FragmentAlbumsList();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGUMENTS_KEY_ID, id);
        arguments.putSerializable(ARGUMENTS_KEY_MN_ID, mn_id);
        arguments.putSerializable(ARGUMENTS_KEY_NAME, name);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        mArtistId = getArguments().getString(ARGUMENTS_KEY_ID);
        mMnArtistId = getArguments().getString(ARGUMENTS_KEY_MN_ID);
        mArtistName = getArguments().getString(ARGUMENTS_KEY_NAME);

        mActivity = (ActivityMain) getActivity();
        mRootView = inflater.inflate(R.layout.fragment_albums_list, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Config.CURRENT_FRAGMENT = "ARTIST_ALBUMS_LIST";
        mActivity.showToolbar(View.VISIBLE);
        mActivity.setNavIconBack();
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(mArtistName);
        mActivity.showFavoriteItem(false);

        mAlbumsList = mRootView.findViewById(R.id.rv_albums_list);
        mAlbumsList.setHasFixedSize(true);
        // Three columns laid out top to bottom; item heights may differ per column.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mAlbumsList.setLayoutManager(layoutManager);
        // Empty placeholder so the grid has an adapter before the async load finishes.
        mAlbumsList.setAdapter(new AdapterAlbumItem());

        if (mMnArtistId == null ) {
            getAlbumList();
        } else {
            getMNAlbumList();
        }
    }

    /**
     * Fetches when nothing is stored under CACHE_ARTIST_ALBUMS_ plus the mn id, or when
     * Config.GetExpireList forces a refresh, and otherwise parses the stored JSON. An unsuccessful
     * response only dismisses the dialog, while a failure also shows a toast and empties the list.
     */
    public void getMNAlbumList() {
        showProgressDialog();

        // build the cache key
        final String url_cache = "CACHE_ARTIST_ALBUMS_"+mMnArtistId;

        //check if we have the cache
        if (Config.getPreference().getString(url_cache).equals("") || Config.GetExpireList) {

            MNRestClient.getApiService().GetMNArtistAlbums(mMnArtistId).enqueue(new Callback<DataMNAlbums>() {
                @Override
                public void onResponse(Call<DataMNAlbums> call, Response<DataMNAlbums> response) {
                    if (response.isSuccessful()) {
                        DataMNAlbums data = response.body();
                        if (data != null) {
                            mAlbumData = data.getAlbums();
                            setAlbumListAdapter();
                            // save the response to cache
                            Gson gson = new Gson();
                            String json = gson.toJson(mAlbumData);
                            // Stored only after a non-null body, replacing any older value under
                            // the same key.
                            Config.getPreference().putString(url_cache, json);
                        }
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<DataMNAlbums> call, Throwable t) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_albums), Toast.LENGTH_SHORT).show();
                    mAlbumData.clear();
                    dismissProgressDialog();
                }
            });

        } else {
            // Any exception while reading or parsing the stored value is printed and the
            // placeholder adapter stays, and the dialog is dismissed either way.
            try {
                // set the cache data to the adapter
                String json = Config.getPreference().getString(url_cache);

                // convert the cached json back to an album list
                Type listType = new TypeToken<ArrayList<Album>>() {}.getType();
                // The TypeToken keeps the element type, so Gson builds Album objects.
                mAlbumData = new Gson().fromJson(json, listType);

                setAlbumListAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismissProgressDialog();
        }
    }
    
    /**
     * Same flow as getMNAlbumList, keyed by the artist id. The body is read without checking
     * isSuccessful; only a non-null body with at least one result is used, taking the albums of
     * the first result.
     */
    public void getAlbumList() {
        showProgressDialog();

        // build the cache key
        final String url_cache = "CACHE_ARTIST_ALBUMS_"+mArtistId;

        //check if we have the cache
        if (Config.getPreference().getString(url_cache).equals("") || Config.GetExpireList) {

            RestClient.getApiService().GetArtistAlbums(mArtistId).enqueue(new Callback<DataArtist>() {
                @Override
                public void onResponse(Call<DataArtist> call, Response<DataArtist> response) {
                    DataArtist data = response.body();
                    if (data != null && data.getResults().size() > 0) {
                        mAlbumData = data.getResults().get(0).getAlbums();
                        setAlbumListAdapter();
                        // save the response to cache
                        Gson gson = new Gson();
                        String json = gson.toJson(mAlbumData);
                        Config.getPreference().putString(url_cache, json);
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<DataArtist> call, Throwable t) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_albums), Toast.LENGTH_SHORT).show();
                    mAlbumData.clear();
                    dismissProgressDialog();
                }
            });

        } else {
            try {
                // set the cache data to the adapter
                String json = Config.getPreference().getString(url_cache);

                // convert the cached json back to an album list
                Type listType = new TypeToken<ArrayList<Album>>() {}.getType();
                mAlbumData = new Gson().fromJson(json, listType);

                setAlbumListAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismissProgressDialog();
        }
    }

    /**
     * Posts to the UI thread and builds a new adapter from the current list and the artist name,
     * replacing the one shown.
     */
    private void setAlbumListAdapter() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mAdapter = new AdapterAlbumItem(mAlbumData, mActivity, mArtistName);
                mAlbumsList.setAdapter(mAdapter);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Empties the list and hides any open dialog before the fragment goes.
        mAlbumData.clear();
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.FireBaseSendScreen();
    }

    /**
     * Created once and then reused, so repeated loads share one dialog.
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
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void dismissProgressDialog() {
        // Hide mProgressDialog
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


}
