/*
 * Shows the list of genres in a vertical staggered grid of three columns. onActivityCreated sets
 * up the toolbar and grid, then either reuses mGenresData when it already has items or calls
 * getGenresList. getGenresList reads the list from the "CACHE_GENRES" preference or fetches it
 * through MNCdnRestClient, writing fresh network results back to that preference. setGenresAdapter
 * puts a new AdapterCategoryItem on the grid on the UI thread, and a progress dialog covers the
 * load.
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
import com.lordatra.musicnew.adapters.AdapterCategoryItem;
import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.pojo.DataGenre;
import com.lordatra.musicnew.pojo.Genre;
import com.lordatra.musicnew.rest.MNCdnRestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentGenreList extends Fragment {

    private View mRootView;
    private ActivityMain mActivity;
    private AdapterCategoryItem mAdapter;
    private RecyclerView mGenresList;
    /**
     * Lives as long as the fragment instance, so a rebuilt view can reuse it without loading
     * again; onDestroy clears it.
     */
    private ArrayList<Genre> mGenresData = new ArrayList<>();
    public ProgressDialog mProgressDialog;

    public FragmentGenreList() {
    }

    /**
     * Takes no arguments because the screen always shows the full genre list.
     */
    public static FragmentGenreList newInstance() {
        FragmentGenreList fragment = new FragmentGenreList();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container no view is inflated.
        if (container == null) {
            return null;
        }
        mActivity = (ActivityMain) getActivity();
        mRootView = inflater.inflate(R.layout.fragment_genre_list, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Records this screen in the shared Config field.
        Config.CURRENT_FRAGMENT = "GENRE_LIST";
        mActivity.setNavIconBack();
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(getResources().getString(R.string.categories));
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);

        mGenresList = mRootView.findViewById(R.id.rv_genres_list);
        mGenresList.setHasFixedSize(true);
        // Three spans stacked vertically, with item heights allowed to differ.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL);
        mGenresList.setLayoutManager(staggeredGridLayoutManager);
        // An empty placeholder adapter is set until setGenresAdapter supplies real data.
        mGenresList.setAdapter(new AdapterCategoryItem());

        // Non-empty data means an earlier load already succeeded for this fragment instance, so no
        // new request is made.
        if(mGenresData.size() > 0) {
            setGenresAdapter();
        } else {
            getGenresList();
        }
    }


    public void getGenresList() {

        showProgressDialog();

        // Use the cached list unless it is empty or the cache has expired
        if( !Config.getPreference().getString("CACHE_GENRES").equals("") && !Config.GetExpireList) {

            // The cache holds a plain JSON array of Genre, as written in onResponse, not the
            // DataGenre wrapper, so it is parsed with an ArrayList<Genre> type.
            String response = Config.getPreference().getString("CACHE_GENRES");
            Type listType = new TypeToken<ArrayList<Genre>>() {}.getType();
            mGenresData = new Gson().fromJson(response, listType);
            setGenresAdapter();

            dismissProgressDialog();

        } else {

            MNCdnRestClient.getApiService().GetGenres().enqueue(new Callback<DataGenre>() {
                @Override
                public void onResponse(Call<DataGenre> call, Response<DataGenre> response) {
                    DataGenre dataGenre = response.body();
                    // A null body leaves the list and cache unchanged, but the dialog is still
                    // dismissed.
                    if (dataGenre != null) {
                        mGenresData = dataGenre.getGenres();
                        setGenresAdapter();

                        // Only the genre array is stored, matching the type used when reading the
                        // cache.
                        Config.getPreference().putString("CACHE_GENRES", new Gson().toJson(mGenresData));
                    }

                    dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<DataGenre> call, Throwable t) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_genres), Toast.LENGTH_SHORT).show();
                    // Empties the list so a later onActivityCreated tries to load again instead of
                    // reusing data.
                    mGenresData.clear();
                    dismissProgressDialog();
                }
            });

        }
    }


    /**
     * Posts to the UI thread because it is also called from the network callback.
     */
    private void setGenresAdapter() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter = new AdapterCategoryItem(mActivity, mGenresData);
                mGenresList.setAdapter(mAdapter);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clearing the list and closing the dialog keeps neither alive after the fragment is gone.
        mGenresData.clear();
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        mActivity.FireBaseSendScreen();
    }

    /**
     * The dialog is created once and reused on later loads.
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
     * Does nothing if the dialog was never created or is already hidden.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
