/*
 * Runs the app's single main screen: it swaps content fragments, owns a sliding bottom panel with
 * a small player and a big player, and drives playback through static calls on PlayerService. Song
 * choice, player buttons and menu actions write the shared queue and index in Config, and
 * PlayerService reports back through broadcasts that refresh both players. Full-screen ads are
 * fitted in before playback by delayed runnables and by the ad-closed listener, which then starts
 * or advances the song. Lyrics, the country code and the upgrade check are loaded from preference
 * caches or Retrofit calls, and songs are downloaded once storage permission is granted.
 */
package com.lordatra.musicnew;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.lordatra.musicnew.adapters.AdapterPlaylistSong;
import com.lordatra.musicnew.anim.SlidingUpPanelResizeAnimation;
import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.extras.Utils;
import com.lordatra.musicnew.fragments.FragmentArtist;
import com.lordatra.musicnew.fragments.FragmentArtistFavorite;
import com.lordatra.musicnew.fragments.FragmentArtistSongs;
import com.lordatra.musicnew.fragments.FragmentGenreList;
import com.lordatra.musicnew.fragments.FragmentHome;
import com.lordatra.musicnew.fragments.FragmentMessageUpgrade;
import com.lordatra.musicnew.fragments.FragmentMyDownloads;
import com.lordatra.musicnew.fragments.FragmentNoInternet;
import com.lordatra.musicnew.fragments.FragmentSearch;
import com.lordatra.musicnew.pojo.Country;
import com.lordatra.musicnew.pojo.DataMNSongs;
import com.lordatra.musicnew.pojo.NeedUpgrade;
import com.lordatra.musicnew.pojo.Track;
import com.lordatra.musicnew.rest.API;
import com.lordatra.musicnew.rest.APIService;
import com.lordatra.musicnew.rest.MNRestClient;
import com.lordatra.musicnew.services.PlayerService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Also acts as the navigation drawer listener, so drawer taps arrive in onNavigationItemSelected
 * with the numeric ids built in setMenuItems.
 */
public class ActivityMain extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{

    protected NavigationView mNavigationView;
    protected DrawerLayout mDrawer;
    protected MenuItem mPreviousMenuItem;
    /**
     * Tracks which toolbar icon is showing, so setNavIconHome and setNavIconBack only change the
     * icon when it actually switches.
     */
    private boolean mIsCurrentNavIconHome = true;
    /**
     * isSelectSong stays true from a song tap until playback is started, which stops the progress
     * receiver from hiding the loading spinner early; mBroadcastIsRegistered records whether the
     * three onResume receivers are registered, so onPause unregisters them only once.
     */
    private boolean isSelectSong = false, mBroadcastIsRegistered;
    private ProgressDialog mProgressDialog;
    /**
     * Created on the main thread, so the delayed runnables posted here touch views on the UI
     * thread, and removeCallbacks can cancel a pending start when the user picks another song.
     */
    private final Handler mHandler = new Handler();

    private AdView mAdView;
    /**
     * Static, and only created in onCreate when a connection exists, so it can be null; every use
     * either checks for null or sits inside a try block.
     */
    public static InterstitialAd mInterstitialAd;
    /**
     * True while a Next press from the big player is waiting on an ad, so onAdClosed advances to
     * the next song instead of starting the selected one.
     */
    private boolean mIsNextPending = false;
    /**
     * Set after an ad closes so that the next toggleImagePlayPause call returns once without
     * touching the play and pause icons.
     */
    private boolean mIsCloseAd = false;
    /**
     * True while the toolbar search field is open; the toolbar navigation button and back handling
     * check it first to close the field.
     */
    public boolean mIsShowTextSearch = false;

    private ImageView mDownloadTrack;
    private EditText mSearchField;
    private ImageView mShowLyrics;
    public LinearLayout mSmallPlayer;
    public SlidingUpPanelLayout mSlidingLayout;
    private AudioManager mAudioManager;
    private Dialog mSongDialog;
    private ProgressBar mProgressDownloadSong;
    /**
     * Set when the server says an upgrade is required; the drawer and the options menu then ignore
     * all taps.
     */
    private boolean mNeedUpgrade = false;
    /**
     * Allows only one download at a time; verifyPermissionToDownload refuses a second request
     * while this is true.
     */
    private boolean mIsDownloading = false;

    private ActivityMain mActivity;
    private ActionBarDrawerToggle mDrawerToggle;
    private Menu menu;
    private Toolbar mToolbar;
    private TextView mLyricsSong, mLyricsSongId, mLyricsArtist, mLyricsConte;
    private NestedScrollView mLyricsScroll;
    private ImageView mLyricsClose;

    /**
     * Track shown in the players, set by setupUISmallPlayer from Config.mCurrentData at
     * Config.mCurrentPosition and used by the options, lyrics and download buttons.
     */
    private Track mTrack;
    private TextView mArtistName, mSongName;
    private ImageView mPauseSong, mSongOptions;
    private ProgressBar mLoadingSong;
    private SimpleDraweeView mSmallPlayerArtistImage, mPlayerArtistImage;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ProgressBar mSmallPlayerProgress;
    private RelativeLayout mPlayerPlaylist, mPlayerLyrics;
    private RecyclerView mPlayerPlaylistList;
    /**
     * Slide animations shared by the playlist and lyrics overlays: animShow runs when an overlay
     * opens and animHide when it closes.
     */
    private Animation animShow, animHide;
    private ImageView mPlaylistClose, mPlaylistShow;
    private TextView mBigPlayerSong, mBigPlayerArtist, mBigPlayerCurrentTime, mBigPlayerTotalTime;
    private ProgressBar mBigPlayerLoading;
    private SeekBar mBigPlayerProgress;
    private ImageView mBigPlayerPause;
    private ImageView mBigPlayerShuffle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The ads SDK is started before any AdView or interstitial loads a request; the completion
        // callback is left empty.
        MobileAds.initialize(this, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
               //nothing...
            }
        });

        MobileAds.setAppVolume(1.0F);
        // Keeps a typed reference to this activity for the anonymous listeners and callbacks
        // below.
        mActivity = ActivityMain.this;

        //Initializing and configuring Dialog
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));

        //Initializing toolbar
        mToolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, so the options menu from onCreateOptionsMenu shows
        // on it.
        setSupportActionBar(mToolbar);

        // The home fragment is set without a back stack entry, so pressing back on it reaches the
        // exit dialog instead of an empty container.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, FragmentHome.newInstance()).commit();

        //Initializing NavigationView
        mDrawer = findViewById(R.id.drawer_layout);
        // The drawer toggle draws the hamburger icon; its state is synced in onPostCreate and on
        // configuration changes.
        mDrawerToggle = new ActionBarDrawerToggle(ActivityMain.this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // This replaces the toggle's own click handling: the button closes an open search field
        // first, opens the drawer only on the home or no-internet screens, and acts as back on
        // every other screen.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mIsShowTextSearch)
                {
                    hideSearchField();
                }
                else
                {
                    if (Config.CURRENT_FRAGMENT.equals("HOME") || Config.CURRENT_FRAGMENT.equals("NO_INTERNET"))
                    {
                        mDrawer.openDrawer(GravityCompat.START);
                    }
                    else
                    {
                        onBackPressed();
                    }
                }
            }
        });

        mNavigationView = findViewById(R.id.nav_main);
        mNavigationView.setNavigationItemSelectedListener(this);
        setMenuItems();

        mSmallPlayer = findViewById(R.id.ly_small_player);
        mSlidingLayout = findViewById(R.id.sliding_layout);

        //Hide the small player while the sliding panel is mostly open
        mSlidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener()
        {
            @Override
            public void onPanelSlide(View panel, float slideOffset)
            {
                // The small player is hidden once the panel is more than half open, for example at
                // an offset of 0.6, so it doesn't overlap the big player; below 0.5 it shows
                // again.
                if (slideOffset > 0.5)
                {
                    mSmallPlayer.setVisibility(View.GONE);
                }
                else
                {
                    mSmallPlayer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPanelCollapsed(View panel)
            {
                // Collapsing the panel clears the Next-pending flag, so a later ad close starts
                // the selected song rather than skipping ahead.
                mIsNextPending = false;
            }

            @Override
            public void onPanelAnchored(View panel)
            {

            }

            @Override
            public void onPanelExpanded(View panel)
            {

            }

            @Override
            public void onPanelHidden(View panel)
            {

            }
        });

        mSearchField = findViewById(R.id.et_search_field);

        mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the keyboard search action is handled; returning false for other actions
                // lets the EditText handle them by default.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    String query = mSearchField.getText().toString();
                    // An empty query is ignored, but the search action is still consumed; a
                    // non-empty one pushes a search fragment onto the back stack, so back returns
                    // to the previous screen.
                    if (!query.equals(""))
                    {
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, FragmentSearch.newInstance(query)).addToBackStack(null).commit();
                    }

                    return true;
                }
                else
                {
                    return false;
                }
            }
        });

        // The panel starts at height zero and is opened only by showSmallPlayer, either just below
        // when the service is already playing or when a song is picked.
        hideSmallPlayer();
        initSmallPlayer();
        initBigPlayer();

        animShow = AnimationUtils.loadAnimation(this, R.anim.panel_up);
        animHide = AnimationUtils.loadAnimation(this, R.anim.panel_down);

        initPlayerPlaylist();
        initPlayerLyrics();

        // These two receivers stay registered for the activity's whole life and are unregistered
        // in onDestroy, while the progress, end and network receivers are tied to onResume and
        // onPause.
        registerReceiver(broadcastRefreshReproReceiver, new IntentFilter("com.lordatra.musicnew.action.UPDATE_REPRO"));
        registerReceiver(broadcastRefreshPlayPauseReceiver, new IntentFilter("com.lordatra.musicnew.action.UPDATE_PLAY_PAUSE"));


        // Ads are set up only if a connection exists at creation, so when the app starts offline
        // mAdView and mInterstitialAd stay null for this activity.
        if (Utils.isConnectedToInternet(mActivity))
        {
            //Setting AD MOB
            mAdView = mActivity.findViewById(R.id.admob_banner);
            AdRequest adRequest = Utils.newAdRequest();
            mAdView.loadAd(adRequest);
            //Setting full screen AD
            mInterstitialAd = new InterstitialAd(mActivity);
            mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial_id));
            mInterstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    //Load a new ad when the user closes it.
                    requestNewInterstitial();

                    // When the ad came from the big player's Next button the queue advances;
                    // otherwise the song chosen in setSmallPlayer is started, because iniPlaySong
                    // skipped startPlaying when it showed the ad.
                    if (mIsNextPending)
                    {
                        PlayerService.next();
                        setupUISmallPlayer();
                    }
                    else
                    {
                        startPlaying();
                    }

                    mIsNextPending = false;
                    // Marks that an ad just closed so the resume that follows it doesn't reset the
                    // play and pause icons.
                    mIsCloseAd = true;
                }
            });
            //Request the first full screen ad
            requestNewInterstitial();
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        verifyCountry();
        verifyUpdate();
    }

    //Function when the user clicks on a song
    public void setSmallPlayer(ArrayList<Track> list, int currentIndex)
    {
        // Any exception here, such as a null list, collapses the panel instead of leaving a
        // half-set-up player.
        try
        {
            // An empty list changes nothing: the previous queue and the player stay as they were.
            if (list.size() > 0)
            {
                // The list is stored as the shared queue that PlayerService, the playlist overlay
                // and setupUISmallPlayer all read.
                Config.mCurrentData = list;
                showSmallPlayer();
                setSmallPlayer(currentIndex);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            hideSmallPlayer();
        }

    }

    //Function to start the song
    public void setSmallPlayer(int index)
    {
        // Set before the UI refresh and cleared in startPlaying, so progress broadcasts from the
        // previous song can't hide the loading spinner in between.
        isSelectSong = true;
        Config.mCurrentPosition = index;
        setupUISmallPlayer();
        // Pending starts from an earlier tap are cancelled, so when songs are tapped quickly only
        // the last one is loaded.
        mHandler.removeCallbacks(iniLoadSong);
        mHandler.removeCallbacks(iniPlaySong);
        // The tapped track's id is compared with Config.mCurrentId; tapping the song that is
        // already current only refreshes the UI and restarts nothing.
        if (!Config.mCurrentId.equals(Config.mCurrentData.get(index).getId()))
        {
            Utils.getExpireInterstitialAd(mActivity);
            mPauseSong.setVisibility(View.GONE);
            mLoadingSong.setVisibility(View.VISIBLE);
            mBigPlayerLoading.setVisibility(View.VISIBLE);

            // The lyrics button is shown only for tracks that have an MnId, which showLyrics needs
            // to fetch lyrics.
            if (mTrack.getMnId() == null)
            {
                mShowLyrics.setVisibility(View.GONE);
            }
            else
            {
                mShowLyrics.setVisibility(View.VISIBLE);
            }

            // The old song is stopped at once, so nothing plays during the delay before the new
            // one starts.
            if (PlayerService.isPlaying)
            {
                PlayerService.stop();
            }

            // With an ad due, the loading dialog appears after 1000 ms while the ad loads;
            // iniPlaySong always runs at 2000 ms and either shows the ad or starts playback.
            if (Config.ShowInterstitial && mInterstitialAd != null)
            {
                requestNewInterstitial();
                mHandler.postDelayed(iniLoadSong, 1000);
            }
            // Timeline for a new song: stop now, dialog at 1000 ms if an ad is due, then at 2000
            // ms the ad or playback, with playback after the ad moved to onAdClosed.
            mHandler.postDelayed(iniPlaySong, Config.timeToLoadInterstitial);
        }
        else
        {
            // Same song as before, so the selection flag is cleared right away and progress
            // updates can manage the spinner again.
            isSelectSong = false;
        }
    }

    //Function to hide the small player
    public void hideSmallPlayer()
    {
        mSlidingLayout.setPanelHeight(0);
    }

    //Function to show the small player
    public void showSmallPlayer()
    {
        // The resize runs only when the panel is collapsed to zero, so showing the player again
        // doesn't restart the animation; 250 is passed as the animation length.
        if (mSlidingLayout.getPanelHeight() <= 0)
        {
            // The target height comes from the min_small_player_height dimension, converted to
            // whole pixels.
            int height = (int) mActivity.getResources().getDimension(R.dimen.min_small_player_height);
            SlidingUpPanelResizeAnimation anim = new SlidingUpPanelResizeAnimation(mSlidingLayout, height, 250);
            mSlidingLayout.startAnimation(anim);
        }
    }

    //Function to start playback
    public void startPlaying()
    {
        Config.serviceIntent = null;
        // A new intent carrying the current index and queue is started on every call and kept in
        // Config.serviceIntent, so onDestroy can stop the same service.
        Config.serviceIntent = new Intent(mActivity.getApplicationContext(), PlayerService.class);
        Config.serviceIntent.putExtra("player_current_index", Config.mCurrentPosition);
        Config.serviceIntent.putExtra("player_list", Config.mCurrentData);
        mActivity.startService(Config.serviceIntent);
        // Clears the selection flag, so the next progress broadcast with a position above 1 can
        // hide the spinner and show the pause icon.
        isSelectSong = false;
    }

    //We initialize the small player
    private void initSmallPlayer()
    {

        mSmallPlayerArtistImage = findViewById(R.id.f_small_player_artist_image);
        mSmallPlayerProgress = findViewById(R.id.pb_small_player);
        mSongName = findViewById(R.id.tv_player_small_song);
        mArtistName = findViewById(R.id.tv_player_small_artist);

        mLoadingSong = findViewById(R.id.pb_loading_song);

        mPauseSong = findViewById(R.id.iv_pause_song);
        mPauseSong.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Play and pause only act when PlayerService reports a usable song list, and both
                // players' icons change together so they always match.
                if (PlayerService.checkSongsList())
                {
                    if (PlayerService.isPlaying)
                    {
                        mPauseSong.setImageResource(R.drawable.ic_big_player_play);
                        mBigPlayerPause.setImageResource(R.drawable.ic_big_player_play);

                        PlayerService.pause();
                        // Flags the pause as user-made inside PlayerService; resuming goes through
                        // playSong.
                        PlayerService.pausedByUser = true;
                    }
                    else
                    {
                        mPauseSong.setImageResource(R.drawable.ic_big_player_pause);
                        mBigPlayerPause.setImageResource(R.drawable.ic_big_player_pause);
                        PlayerService.playSong();
                    }
                }
            }
        });

        // If the service is already playing when the activity is created, the small player opens
        // at once.
        if (PlayerService.isPlaying)
        {
            showSmallPlayer();
        }

    }

    //We set the variables to the large player
    private void initBigPlayer()
    {
        mBigPlayerLoading = findViewById(R.id.pb_big_player_loading);
        mBigPlayerProgress = findViewById(R.id.sb_big_player_progress);
        mPlayerArtistImage = findViewById(R.id.f_player_artist_image);
        mBigPlayerSong = findViewById(R.id.tv_big_player_song);
        mBigPlayerArtist = findViewById(R.id.tv_big_player_artist);
        mBigPlayerCurrentTime = findViewById(R.id.tv_big_player_current_time);
        mBigPlayerTotalTime = findViewById(R.id.tv_big_player_total_time);
        mBigPlayerPause = findViewById(R.id.iv_big_player_pause);
        mSongOptions = findViewById(R.id.iv_song_options);
        mShowLyrics = findViewById(R.id.iv_player_show_lyrics);
        mDownloadTrack = findViewById(R.id.iv_download_song);

        mBigPlayerArtist.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns early on an empty queue; without this, get(mCurrentPosition) below would
                // throw.
                if (Config.mCurrentData.size() == 0)
                {
                    return;
                }

                Track track = Config.mCurrentData.get(Config.mCurrentPosition);

                if (track.getArtist_id() == null)
                {
                    return;
                }

                // If the screen already shows this artist, in the artist page or its song list,
                // the panel just collapses instead of stacking the same artist again.
                if (Config.CURRENT_FRAGMENT.equals("ARTIST") && FragmentArtist.mId.equals(track.getArtist_id()))
                {
                    mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                else if (Config.CURRENT_FRAGMENT.equals("ARTIST_SONG_LIST") && FragmentArtistSongs.mId.equals(track.getArtist_id()))
                {
                    mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                else
                {
                    openArtist(track.getArtist_id(), track.getImage(), track.getArtist_name(), track.getMnArtistId());
                }
            }
        });

        mBigPlayerPause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (PlayerService.checkSongsList())
                {
                    if (PlayerService.isPlaying)
                    {
                        mBigPlayerPause.setImageResource(R.drawable.ic_big_player_play);
                        mPauseSong.setImageResource(R.drawable.ic_big_player_play);
                        PlayerService.pause();
                        PlayerService.pausedByUser = true;
                    }
                    else
                    {
                        mBigPlayerPause.setImageResource(R.drawable.ic_big_player_pause);
                        mPauseSong.setImageResource(R.drawable.ic_big_player_pause);
                        PlayerService.playSong();
                    }
                }
            }
        });

        ImageView next = findViewById(R.id.iv_big_player_next);
        next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Offline, the Next, Previous and playlist buttons only work on the downloads
                // screen, where the songs are local files.
                if (!Utils.isConnectedToInternet(mActivity) && !Config.CURRENT_FRAGMENT.equals("MY_DOWNLOADS"))
                {
                    return;
                }

                if (PlayerService.checkSongsList())
                {
                    Utils.getExpireInterstitialAd(mActivity);
                    // Marks this as a big-player skip, so onAdClosed calls next() after the ad
                    // instead of startPlaying.
                    mIsNextPending = true;
                    mBigPlayerLoading.setVisibility(View.VISIBLE);
                    mPauseSong.setVisibility(View.GONE);
                    mLoadingSong.setVisibility(View.VISIBLE);
                    // Removes a skip still pending from an earlier Next press, so quick presses
                    // leave only one scheduled ad check.
                    mHandler.removeCallbacks(iniBigPlayerPlay);
                    if (PlayerService.isPlaying)
                    {
                        PlayerService.stop();
                    }

                    // With an ad due, a loading dialog shows while the ad loads and
                    // iniBigPlayerPlay checks it after 2000 ms; skipping itself then happens in
                    // onAdClosed, or there at once when no ad is ready.
                    if (Config.ShowInterstitial)
                    {
                        mProgressDialog.show();
                        requestNewInterstitial();
                        mHandler.postDelayed(iniBigPlayerPlay, Config.timeToLoadInterstitial);
                    }
                    else
                    {
                        // With no ad due, the service advances at once and both players show the
                        // new track from Config.
                        PlayerService.next();
                        setupUISmallPlayer();
                    }

                }
            }
        });

        ImageView previous = findViewById(R.id.iv_big_player_previus);
        previous.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!Utils.isConnectedToInternet(mActivity) && !Config.CURRENT_FRAGMENT.equals("MY_DOWNLOADS"))
                {
                    return;
                }

                if (PlayerService.checkSongsList())
                {
                    // Previous never shows an ad; the spinners stay on until a progress broadcast
                    // past the first unit hides them.
                    mBigPlayerLoading.setVisibility(View.VISIBLE);
                    mLoadingSong.setVisibility(View.VISIBLE);
                    PlayerService.previous();
                    setupUISmallPlayer();
                }
            }
        });

        mBigPlayerShuffle = findViewById(R.id.iv_big_player_shuffle);
        mBigPlayerShuffle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shuffle is a global flag in Config; the icon is tinted with the accent color
                // while it is on and white while it is off.
                if (!Config.playerShufleActive)
                {
                    mBigPlayerShuffle.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    Config.playerShufleActive = true;
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.shuffle_on), Toast.LENGTH_LONG).show();
                }
                else
                {
                    mBigPlayerShuffle.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_IN);
                    Config.playerShufleActive = false;
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.shuffle_off), Toast.LENGTH_LONG).show();
                }
            }
        });

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        ImageView volume = findViewById(R.id.iv_big_player_volume);
        volume.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ADJUST_SAME with FLAG_SHOW_UI leaves the volume unchanged and only opens the
                // system volume panel.
                mAudioManager.adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            }
        });

        mBigPlayerProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only user drags seek; the receiver's own setProgress calls pass fromUser as
                // false and so don't trigger a seek.
                if (PlayerService.isPlaying && fromUser)
                {
                    // The bar's value is multiplied by 1000 before seeking, so a value of 90 seeks
                    // to 90000.
                    PlayerService.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                //Nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                //Nothing
            }
        });

        mSongOptions.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The shown track is recorded as the download target before the dialog opens,
                // because startDownloadSong reads mTrackToDownload rather than mTrack.
                mTrackToDownload = mTrack;
                showSongMenu(mTrack);
            }
        });

        mShowLyrics.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showLyrics(mTrack);
            }
        });

        mDownloadTrack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The options dialog is opened first so mSongDialog, mProgressDownloadSong and
                // mTrackToDownload exist before the permission check, which may dismiss that
                // dialog or start a download that updates its progress bar.
                mSongOptions.performClick();
                verifyPermissionToDownload();
            }
        });
    }

    //Listens for changes of the current song to refresh the small player
    private BroadcastReceiver broadcastRefreshReproReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Each song-change broadcast redraws both players from Config.mCurrentData at the
            // current index.
            setupUISmallPlayer();
        }
    };

    //It is listening when the user pauses or starts the song, to set the correct icon on the player
    private BroadcastReceiver broadcastRefreshPlayPauseReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The broadcast intent is passed on as is; toggleImagePlayPause picks the icon from
            // PlayerService.isPlaying, not from the intent's extras.
            toggleImagePlayPause(intent);
        }
    };

    //Runnable to show the dialog box
    private Runnable iniLoadSong = new Runnable()
    {
        @Override
        public void run()
        {
            mProgressDialog.show();
        }
    };

    //Runnable that shows the full screen ad if it is ready, otherwise starts playback
    private Runnable iniPlaySong = new Runnable()
    {
        @Override
        public void run()
        {
            // If the ad loaded in time it is shown and the ad flag cleared, and playback waits for
            // onAdClosed; if not, the song starts at once without an ad.
            if (mInterstitialAd != null && mInterstitialAd.isLoaded() && Config.ShowInterstitial)
            {
                mInterstitialAd.show();
                // Clearing the flag here means the next song doesn't show another ad while this
                // flag stays false.
                Config.ShowInterstitial = false;
            }
            else
            {
                startPlaying();
            }
            // Hides the loading dialog posted at 1000 ms whether or not the ad appeared.
            mProgressDialog.hide();
        }
    };

    //Runnable that shows the full screen ad, if it is ready, before the next song
    private Runnable iniBigPlayerPlay = new Runnable()
    {
        @Override
        public void run()
        {
            // Same ad check as iniPlaySong: when the ad shows, the skip to the next song happens in
            // onAdClosed; when it doesn't, the queue advances here at once.
            if (mInterstitialAd != null && mInterstitialAd.isLoaded() && Config.ShowInterstitial)
            {
                mInterstitialAd.show();
                Config.ShowInterstitial = false;
            }
            else
            {
                PlayerService.next();
                setupUISmallPlayer();
                mIsNextPending = false;
            }

            mProgressDialog.dismiss();
        }
    };

    //Updates the progress and times of the current song in both players
    private BroadcastReceiver broadcastUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            if (intent != null && PlayerService.isPlaying)
            {
                int currentDuration = intent.getIntExtra(Config.CURRENT_DURATION, 0);
                int currentTotalDuration = intent.getIntExtra(Config.CURRENT_TOTAL_DURATION, 0);
                int currentBuffering = intent.getIntExtra(Config.CURRENT_BUFFERING, 0);
                // The spinner is swapped for the pause icon only once playback has passed the
                // first unit, the spinner is still showing and no new selection is pending, so an
                // early or stale broadcast can't clear it.
                if (currentDuration > 1 && mLoadingSong.getVisibility() == View.VISIBLE && !isSelectSong)
                {
                    mLoadingSong.setVisibility(View.GONE);
                    mBigPlayerLoading.setVisibility(View.GONE);
                    mPauseSong.setImageResource(R.drawable.ic_big_player_pause);
                    mBigPlayerPause.setImageResource(R.drawable.ic_big_player_pause);
                    mPauseSong.setVisibility(View.VISIBLE);
                }

                // Max, progress and buffered amount come straight from the service's broadcast and
                // are written to both players, which then share one scale.
                mBigPlayerProgress.setMax(currentTotalDuration);
                mBigPlayerProgress.setProgress(currentDuration);
                mBigPlayerProgress.setSecondaryProgress(currentBuffering);

                mSmallPlayerProgress.setMax(currentTotalDuration);
                mSmallPlayerProgress.setProgress(currentDuration);
                mSmallPlayerProgress.setSecondaryProgress(currentBuffering);

                mBigPlayerCurrentTime.setText(Utils.getTotalDuration(currentDuration));
                mBigPlayerTotalTime.setText(Utils.getTotalDuration(currentTotalDuration));

            }

        }
    };

    //initialize and show the_player_playlist
    private void initPlayerPlaylist()
    {
        mPlayerPlaylist = findViewById(R.id.ly_player_playlist);
        mPlaylistClose = findViewById(R.id.iv_playlist_close);
        mPlayerPlaylistList = findViewById(R.id.rv_player_playlist_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mPlayerPlaylistList.setLayoutManager(layoutManager);
        mPlayerPlaylistList.setHasFixedSize(true);
        // An empty adapter is attached at first so the RecyclerView has one before any queue
        // exists; the real list is built each time the overlay opens.
        mPlayerPlaylistList.setAdapter(new AdapterPlaylistSong());

        mPlayerPlaylist.setVisibility(View.GONE);

        mPlaylistShow = findViewById(R.id.iv_player_show_list);
        mPlaylistShow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!Utils.isConnectedToInternet(mActivity) && !Config.CURRENT_FRAGMENT.equals("MY_DOWNLOADS"))
                {
                    return;
                }
                mPlayerPlaylist.setVisibility(View.VISIBLE);
                mPlayerPlaylist.startAnimation(animShow);

                // The list is rebuilt from the live queue on every opening and scrolled to the
                // current song; the position check skips the reset value -1 that onDestroy leaves.
                if (Config.mCurrentData != null && Config.mCurrentData.size() > 0 && Config.mCurrentPosition > -1)
                {
                    AdapterPlaylistSong adapterPlaylistSong = new AdapterPlaylistSong(Config.mCurrentData, mActivity, Config.mCurrentPosition);
                    mPlayerPlaylistList.setAdapter(adapterPlaylistSong);
                    mPlayerPlaylistList.scrollToPosition(Config.mCurrentPosition);
                }

            }
        });

        mPlaylistClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hidePlayerPlaylist();
            }
        });
    }

    //Initialize the player_lyrics
    private void initPlayerLyrics()
    {
        mPlayerLyrics = findViewById(R.id.ly_player_lyrics);
        mLyricsClose = findViewById(R.id.iv_lyrics_close);

        mLyricsSong = findViewById(R.id.tv_lyrics_song);
        mLyricsSongId = findViewById(R.id.tv_lyrics_song_id);
        mLyricsArtist = findViewById(R.id.tv_lyrics_artist);
        mLyricsConte = findViewById(R.id.tv_song_lyrics);
        mLyricsScroll = findViewById(R.id.sv_lyrics);
        mPlayerLyrics.setVisibility(View.GONE);

        mLyricsClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hidePlayerLyrics();
            }
        });
    }

    //View the lyrics of the current song
    public void showLyrics(final Track track)
    {
        try
        {
            // The hidden song-id TextView remembers whose lyrics are already loaded, so reopening
            // lyrics for the same track just shows the layout again with no loading.
            if (!mLyricsSongId.getText().equals(track.getId()))
            {
                mProgressDialog.show();
                mLyricsArtist.setText(track.getArtist_name());
                mLyricsSong.setText("\"" + track.getName() + "\"");
                mLyricsSongId.setText(track.getId());
                mLyricsScroll.fullScroll(NestedScrollView.FOCUS_UP);
                // Cache key per track, for example id 42 gives CACHE_TRACK_42; the stored value is
                // the whole DataMNSongs JSON, not only the lyrics text.
                final String url_cache = "CACHE_TRACK_" + track.getId();
                // The cached entry is used when it is not empty and Config.GetExpireList is false;
                // otherwise the lyrics are fetched by MnId over the network.
                if (!Config.getPreference().getString(url_cache).equals("") && !Config.GetExpireList)
                {
                    String result = Config.getPreference().getString(url_cache);

                    Type type = new TypeToken<DataMNSongs>() {}.getType();
                    DataMNSongs song = new Gson().fromJson(result, type);
                    String lyrics = "";
                    try
                    {
                        // Carriage returns are turned into newlines for the TextView, a null lyric
                        // shows the no_lyric text, and an empty songs list throws into the catch,
                        // leaving an empty lyrics text.
                        if (song.songs.get(0).getLyrics() != null)
                        {
                            lyrics = song.songs.get(0).getLyrics().replace("\r", "\n");
                        }
                        else
                        {
                            lyrics = mActivity.getResources().getString(R.string.no_lyric);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    mLyricsConte.setText(lyrics);
                    showLyricsLayout();
                    mProgressDialog.dismiss();
                }
                else
                {
                    API service = MNRestClient.getApiService();
                    service.GetMNTrack(track.getMnId()).enqueue(new Callback<DataMNSongs>()
                    {
                        @Override
                        public void onResponse(Call<DataMNSongs> call, final Response<DataMNSongs> response)
                        {
                            // Only a non-null body fills in the lyrics, shows the layout, closes
                            // the dialog and caches the response under the track's key; an error
                            // status or empty body is taken as a failure.
                            DataMNSongs data = response.body();

                            if (data != null)
                            {

                                String lyrics = "";
                                try
                                {
                                    if (data.songs.get(0).getLyrics() != null)
                                    {
                                        lyrics = data.songs.get(0).getLyrics().replace("\r", "\n");
                                    }
                                    else
                                    {
                                        lyrics = mActivity.getResources().getString(R.string.no_lyric);
                                    }
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                mLyricsConte.setText(lyrics);
                                showLyricsLayout();
                                mProgressDialog.dismiss();

                                // The whole response is cached as JSON, so the next opening of
                                // this track reads it back with the same TypeToken.
                                String json = new Gson().toJson(data);
                                Config.getPreference().putString(url_cache, json);

                            }
                            else
                            {
                                mLyricsConte.setText(mActivity.getResources().getString(R.string.no_lyric));
                                mProgressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Call<DataMNSongs> call, Throwable t)
                        {
                            // On failure the no_lyric text is set and the dialog dismissed, and
                            // nothing is written to the cache, so the next attempt goes to the
                            // network again.
                            mLyricsConte.setText(mActivity.getResources().getString(R.string.no_lyric));
                            mProgressDialog.dismiss();
                        }
                    });
                }
            }
            else
            {
                showLyricsLayout();
            }

            // The blurred background is set on every call, cached or not; a null image makes
            // Uri.parse throw, and the catch below then closes the lyrics overlay.
            Uri uri = Uri.parse(track.getImage());
            SimpleDraweeView f_img_lyrics_background = mActivity.findViewById(R.id.f_img_lyrics_background);

            // The artwork is blurred with a box blur of radius 20, and reusing the old controller
            // lets Fresco swap the image in the same view.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setPostprocessor(new IterativeBoxBlurPostProcessor(20)).build();
            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(f_img_lyrics_background.getController()).build();
            f_img_lyrics_background.setController(controller);
        } catch (Exception ex)
        {
            // On any failure, a lyrics overlay already on screen is closed rather than left with
            // incomplete content.
            ex.printStackTrace();
            if (mPlayerLyrics.getVisibility() == View.VISIBLE)
            {
                hidePlayerLyrics();
            }
        }
    }

    //Display the lyrics of the current song
    private void showLyricsLayout()
    {
        mPlayerLyrics.startAnimation(animShow);
        mPlayerLyrics.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {

        // While an upgrade is required every drawer tap is ignored, but true is still returned so
        // the item is treated as selected.
        if (!mNeedUpgrade)
        {
            // Ids come from setMenuItems: 0 search, 1 home, 2 categories, 3 downloads, 4 favorite
            // artists, 5 exit; offline, ids 0, 1, 2 and 4 only close the drawer, leaving downloads
            // and exit usable.
            int id = item.getItemId();

            //If there is no internet, the menu items that need connection should not be active
            if ((id < 3 || id == 4) && !Utils.isConnectedToInternet(mActivity))
            {
                mDrawer.closeDrawer(GravityCompat.START);
                return true;
            }

            // Search and exit produce no fragment: one opens the toolbar field and the other shows
            // the exit dialog, so they skip the transaction and menu checking below.
            Fragment f = null;

            if (id == 0)
            {
                showSearchField();
            }
            else if (id == 1)
            {
                f = FragmentHome.newInstance();
            }
            else if (id == 2)
            {
                f = FragmentGenreList.newInstance();
            }
            else if (id == 3)
            {
                f = FragmentMyDownloads.newInstance();
            }
            else if (id == 4)
            {
                f = FragmentArtistFavorite.newInstance();
            }
            else if (id == 5)
            {
                CloseApp();
            }

            // Screen changes go on the back stack, so back returns to the earlier screen.
            if (f != null)
            {
                getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, f).addToBackStack(null).commit();

                // Only one drawer item is checked at a time: the new item is checked, the last one
                // unchecked, and the new one remembered for setCheckMenuHome.
                if (mPreviousMenuItem == null || !mPreviousMenuItem.equals(item))
                {
                    item.setCheckable(true);
                    item.setChecked(true);
                    if (null != mPreviousMenuItem)
                    {
                        mPreviousMenuItem.setChecked(false);
                    }
                    mPreviousMenuItem = item;
                }
            }

            mDrawer.closeDrawer(GravityCompat.START);

            // After any drawer choice the playlist and lyrics overlays close and an open big
            // player collapses, so the new screen is visible.
            if (mPlayerPlaylist != null && mPlayerPlaylist.getVisibility() == View.VISIBLE)
            {
                hidePlayerPlaylist();
            }
            if (mPlayerLyrics != null && mPlayerLyrics.getVisibility() == View.VISIBLE)
            {
                hidePlayerLyrics();
            }
            if (mSlidingLayout != null && (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                    || mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED))
            {
                mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }

        return true;
    }

    //Function that initializes and configures the Menu
    private void setMenuItems()
    {
        Menu menu = mNavigationView.getMenu();
        // The menu is cleared first so calling this again doesn't add duplicate items.
        menu.clear();

        int menuItem_0 = 0;
        int menuItem_1 = 1;
        int menuItem_2 = 2;

        // Arguments are group, item id, order and title; every order is 0, so items appear in the
        // order they are added, and the ids must match onNavigationItemSelected.
        menu.add(menuItem_0, menuItem_0, menuItem_0, getResources().getString(R.string.search)).setIcon(R.drawable.ic_menu_search);
        menu.add(menuItem_0, menuItem_1, menuItem_0, getResources().getString(R.string.home)).setIcon(R.drawable.ic_home);
        menu.add(menuItem_0, menuItem_2, menuItem_0, getResources().getString(R.string.categories)).setIcon(R.drawable.ic_categories);
        // Items 3 and 4 are computed as 1 + 2 and 1 + 3 and sit in group 1; exit gets id 5 in
        // group 2.
        menu.add(menuItem_1, menuItem_1 + 2, menuItem_0, getResources().getString(R.string.my_downloads)).setIcon(R.drawable.ic_download);
        menu.add(menuItem_1, menuItem_1 + 3, menuItem_0, getResources().getString(R.string.my_artist_favorites)).setIcon(R.drawable.ic_artist);
        menu.add(menuItem_2, menuItem_1 + 4, menuItem_0, getResources().getString(R.string.exit)).setIcon(R.drawable.ic_exit);

    }

    //Remove check on menu
    public void setCheckMenuHome()
    {
        try
        {
            if (mPreviousMenuItem != null)
            {
                mPreviousMenuItem.setChecked(false);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    //Show or hide the Toolbar
    public void showToolbar(int visibility)
    {
        mToolbar.setVisibility(visibility);
    }

    //Set the icon of the toolbar to home
    public void setNavIconHome()
    {
        // The flag check avoids setting the same navigation icon again on every fragment change.
        if (!mIsCurrentNavIconHome)
        {
            mToolbar.setNavigationIcon(R.drawable.ic_menu);
            mIsCurrentNavIconHome = true;
        }
    }

    //Change to back icon
    public void setNavIconBack()
    {
        if (mIsCurrentNavIconHome)
        {
            mToolbar.setNavigationIcon(R.drawable.ic_arrow_left_white);
            mIsCurrentNavIconHome = false;
        }
    }

    //Function that hides the toolbar
    public void hideAnimatedToolbar()
    {
        // The toolbar slides up by its own height with an accelerating curve; the
        // ViewPropertyAnimator starts by itself, so no start call is needed.
        mToolbar.animate().translationY(-mToolbar.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }

    //Function that shows the toolbar
    public void showAnimatedToolbar()
    {
        mToolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    //Set a transparent background to the toolbar
    public void setBackgroundTransparentToolbar()
    {
        mToolbar.setBackgroundResource(R.drawable.custom_gradient_top);
    }

    //Set the default background to the toolbar
    public void setBackgroundDefaultToolbar()
    {
        mToolbar.setBackgroundColor(getResources().getColor(R.color.color_background));
    }

    //Set the title of the toolbar
    public void setTitleToolbar(String mTitle)
    {
        mToolbar.setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The menu is kept so showFavoriteItem and checkFavoriteArtist can change it later; before
        // this runs they do nothing.
        this.menu = menu;
        // The favorite heart starts hidden; artist screens make it visible through
        // showFavoriteItem.
        showFavoriteItem(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        int id = item.getItemId();

        if (id == R.id.item_favorite)
        {
            // Favoriting needs an artist in Config.CURRENT_ARTIST and no pending upgrade; a true
            // result from AddArtist tints the heart, and false puts back the plain visible heart.
            if (Config.CURRENT_ARTIST != null && !mNeedUpgrade)
            {
                if (Utils.AddArtist(mActivity, Config.CURRENT_ARTIST))
                {
                    checkFavoriteArtist();
                }
                else
                {
                    showFavoriteItem(true);
                }
            }
        }

        // Search from the toolbar does nothing offline or while the no-internet screen is shown.
        if (id == R.id.item_search && !mNeedUpgrade)
        {
            if (isShowFragmentNoInternet())
            {
                return true;
            }

            if (!Utils.isConnectedToInternet(mActivity))
            {
                return true;
            }

            String query = mSearchField.getText().toString();

            // The first tap opens the field; a second tap with text in the visible field runs the
            // search, the same way the keyboard search action does.
            if (!query.equals("") && mSearchField.getVisibility() == View.VISIBLE)
            {
                getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, FragmentSearch.newInstance(query)).addToBackStack(null).commit();

            }
            else
            {
                showSearchField();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    //Show or hide heart icon on the toolbar
    public void showFavoriteItem(boolean favorite)
    {
        // Resets the heart to the plain icon each time and only then sets its visibility, which
        // clears a tint left by checkFavoriteArtist.
        if (menu != null)
        {
            MenuItem item = menu.findItem(R.id.item_favorite);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_favorite);
            item.setIcon(drawable);
            item.setVisible(favorite);
        }

    }

    //Mark the heart icon with the accent color if the artist was added to favorites
    public void checkFavoriteArtist()
    {
        if (menu != null)
        {
            MenuItem item = menu.findItem(R.id.item_favorite);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_favorite1);
            item.setIcon(drawable);

            // The icon of the menu's first item is mutated before tinting, so the color change
            // doesn't reach other users of the same drawable.
            Drawable firstItemIcon = menu.getItem(0).getIcon();
            firstItemIcon.mutate();
            firstItemIcon.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the topmost layer first: drawer, then playlist, then lyrics, then the
        // expanded panel; only when none is open does it act on the search field or screens.
        if (mDrawer.isDrawerOpen(GravityCompat.START))
        {
            mDrawer.closeDrawer(GravityCompat.START);
        }
        else if (mPlayerPlaylist != null && mPlayerPlaylist.getVisibility() == View.VISIBLE)
        {
            hidePlayerPlaylist();
        }
        else if (mPlayerLyrics != null && mPlayerLyrics.getVisibility() == View.VISIBLE)
        {
            hidePlayerLyrics();
        }
        else if (mSlidingLayout != null && (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                || mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED))
        {
            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        else
        {

            // An open search field closes first, except on the search results screen, where back
            // leaves the results.
            if (mIsShowTextSearch && !Config.CURRENT_FRAGMENT.equals("SEARCH"))
            {
                hideSearchField();
            }
            else
            {
                // On the home and no-internet screens back asks to exit, since those screens are
                // not on the back stack.
                if (Config.CURRENT_FRAGMENT.equals("HOME") || Config.CURRENT_FRAGMENT.equals("NO_INTERNET"))
                {
                    CloseApp();
                }
                else
                {
                    super.onBackPressed();
                }
            }
        }
    }

    //Show or hide the big player
    public void showBigPlayer()
    {
        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    public void hideBigPlayer()
    {
        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    public void hidePlayerLyrics()
    {
        mPlayerLyrics.startAnimation(animHide);
        mPlayerLyrics.setVisibility(View.GONE);
    }

    public void hidePlayerPlaylist()
    {
        mPlayerPlaylist.startAnimation(animHide);
        mPlayerPlaylist.setVisibility(View.GONE);
    }

    @Override
    protected void onResume()
    {
        // Icons are set from the latest intent before the receivers come back, so the pause icon
        // is right even if no broadcast arrives.
        toggleImagePlayPause(getIntent());

        super.onResume();
        // These three receivers exist only while resumed; onPause unregisters them using the same
        // flag.
        registerReceiver(broadcastUpdateReceiver, new IntentFilter("com.lordatra.musicnew.UPDATE_PLAYER"));
        registerReceiver(broadcastFinishReceiver, new IntentFilter("com.lordatra.musicnew.END_PLAYER"));
        registerReceiver(broadcastNetWorkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        // The flag makes sure onPause unregisters only receivers that were registered, since
        // unregistering an unregistered receiver throws IllegalArgumentException.
        mBroadcastIsRegistered = true;

        boolean show = false;
        // An intent with the SHOWBIGPLAYER extra set to true opens the big player on resume;
        // onNewIntent stores newer intents so this sees the latest one.
        Intent intent = getIntent();
        if (intent != null)
        {
            show = intent.getBooleanExtra(Config.SHOWBIGPLAYER, false);
        }

        setupUISmallPlayer();

        if (show)
        {
            showBigPlayer();
        }

        if (mAdView != null)
        {
            mAdView.resume();
        }

        MainApplication.activityResumed();

    }

    private void toggleImagePlayPause(Intent intent)
    {
        // The first call after an ad closes returns without changing icons and uses up the flag,
        // so later calls act normally.
        if (mIsCloseAd)
        {
            mIsCloseAd = false;
            return;
        }

        // The pause icon shows only while the service plays; a null intent or a stopped service
        // shows play on both players.
        if (intent != null && PlayerService.isPlaying)
        {
            mPauseSong.setImageResource(R.drawable.ic_big_player_pause);
            mBigPlayerPause.setImageResource(R.drawable.ic_big_player_pause);
        }
        else
        {
            mPauseSong.setImageResource(R.drawable.ic_big_player_play);
            mBigPlayerPause.setImageResource(R.drawable.ic_big_player_play);
        }
    }

    //Function to update the song data in the bottom bar
    private BroadcastReceiver broadcastFinishReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // When a song ends the overlays close and both players show a spinner, then redraw
            // from whatever index Config now holds.
            if (intent != null)
            {
                if (mPlayerLyrics != null && mPlayerLyrics.getVisibility() == View.VISIBLE)
                {
                    hidePlayerLyrics();
                }
                if (mPlayerPlaylist != null && mPlayerPlaylist.getVisibility() == View.VISIBLE)
                {
                    hidePlayerPlaylist();
                }
                // The pause button is hidden until the progress receiver sees the new song past
                // its first unit and puts it back.
                mPauseSong.setVisibility(View.GONE);
                mLoadingSong.setVisibility(View.VISIBLE);
                mBigPlayerLoading.setVisibility(View.VISIBLE);
                setupUISmallPlayer();
            }
        }
    };

    //Update the data of the current song in the bottom bar
    private void setupUISmallPlayer()
    {
        // The players are filled only for a valid index into a non-empty queue; otherwise the
        // panel collapses to height zero.
        if (Config.mCurrentData.size() > 0 && Config.mCurrentPosition < Config.mCurrentData.size())
        {
            mTrack = Config.mCurrentData.get(Config.mCurrentPosition);
            String mArtistText = mTrack.getArtist_name();

            // On the artist screen the artist name shown comes from Config.CURRENT_ARTIST_NAME
            // instead of the track's own artist field.
            if (Config.CURRENT_FRAGMENT == "ARTIST")
            {
                mArtistText = Config.CURRENT_ARTIST_NAME;
            }

            mSongName.setText(mTrack.getName());
            mArtistName.setText(mArtistText);

            mBigPlayerSong.setText(mTrack.getName());
            mBigPlayerArtist.setText(mArtistText);

            mBigPlayerProgress.setProgress(0);
            mSmallPlayerProgress.setProgress(0);

            // The max is set from the track's duration until broadcasts supply the service's
            // total; a failing getDuration is logged and the old max kept.
            try
            {
                int trackTime = mTrack.getDuration();
                mBigPlayerProgress.setMax(trackTime);
                mSmallPlayerProgress.setMax(trackTime);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }

            mBigPlayerProgress.setSecondaryProgress(0);
            mSmallPlayerProgress.setSecondaryProgress(0);
            mBigPlayerCurrentTime.setText("00:00");
            mBigPlayerTotalTime.setText("00:00");


            if (mTrack.getImage() != null)
            {
                mSmallPlayerArtistImage.setImageURI(Uri.parse(mTrack.getImage()));

                String mcurrentImageBig = mTrack.getImage();

                //Use the bigger image for the big player
                if (mTrack.getMnId() == null)
                {
                    // For tracks without an MnId a bigger image is used in the big player, so a
                    // URL ending ".200.jpg" becomes ".300.jpg"; other URLs pass unchanged.
                    mcurrentImageBig = mcurrentImageBig.replace(".200.jpg", ".300.jpg");
                }

                mPlayerArtistImage.setImageURI(Uri.parse(mcurrentImageBig));

                mSongOptions.setVisibility(View.VISIBLE);
                mDownloadTrack.setVisibility(View.VISIBLE);
                mPlayerArtistImage.setVisibility(View.VISIBLE);
            }
            else
            {
                // Without an image the small player shows the arrow-up drawable through a res URI,
                // and options, download and the big artwork are hidden, since they need a real
                // track image.
                Uri res = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.ic_arrow_up)).build();
                mSmallPlayerArtistImage.setImageURI(res);
                mSongOptions.setVisibility(View.GONE);
                mDownloadTrack.setVisibility(View.GONE);
                mPlayerArtistImage.setVisibility(View.GONE);
            }

            updatePlayerBackground();
        }
        else
        {
            hideSmallPlayer();
        }
    }

    //Update the background of the big player
    private void updatePlayerBackground()
    {
        try
        {
            Uri uri;

            // A missing track or the id "--" uses the default player background drawable from
            // Utils; any other track uses its own image.
            if (mTrack == null || mTrack.getId().equals("--"))
            {
                uri = new Uri.Builder().scheme("res").path(String.valueOf(Utils.GetBackgroundPlayer())).build();
            }
            else
            {
                uri = Uri.parse(mTrack.getImage());
            }

            SimpleDraweeView f_img_player_background = mActivity.findViewById(R.id.f_img_player_background);
            // Same blur as the lyrics background, radius 20, reusing the old controller; errors
            // are only logged so a bad image can't break the player.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setPostprocessor(new IterativeBoxBlurPostProcessor(20)).build();
            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(f_img_player_background.getController()).build();
            f_img_player_background.setController(controller);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause()
    {
        // The three resume-time receivers are unregistered at most once per resume, matched by the
        // flag.
        if (mBroadcastIsRegistered)
        {
            unregisterReceiver(broadcastUpdateReceiver);
            unregisterReceiver(broadcastFinishReceiver);
            unregisterReceiver(broadcastNetWorkReceiver);
            mBroadcastIsRegistered = false;
        }

        // A loading dialog left open is dismissed so it doesn't remain over the paused window.
        mProgressDialog.dismiss();

        if (mAdView != null)
        {
            mAdView.pause();
        }

        super.onPause();
        MainApplication.activityPaused();
        mIsCloseAd = false;
    }

    @Override
    protected void onDestroy()
    {
        // The two receivers registered in onCreate are released here, paired with that
        // registration.
        unregisterReceiver(broadcastRefreshReproReceiver);
        unregisterReceiver(broadcastRefreshPlayPauseReceiver);
        PlayerService.externalRelease();
        // Song starts still pending from a tap are dropped with the activity, and the static ad
        // lets go of its listener and, through it, of this activity.
        mHandler.removeCallbacksAndMessages(null);
        mInterstitialAd = null;

        // The playback service is released and stopped through the intent saved by startPlaying,
        // so music doesn't outlive the activity.
        if (Config.serviceIntent != null)
        {
            mActivity.stopService(Config.serviceIntent);
        }

        // Shared Config state is reset (empty queue, position -1, empty current id), so a new
        // activity starts with no song and a later tap on any song counts as new.
        Config.playerServiceStarted = false;
        Config.serviceIntent = null;
        Config.mCurrentId = "";
        Config.mCurrentPosition = -1;
        Config.mCurrentData.clear();

        mNeedUpgrade = false;

        finish();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState, final PersistableBundle outPersistantState)
    {
        outState.putAll(outState);
        super.onSaveInstanceState(outState, outPersistantState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The new intent replaces the old one so onResume reads its SHOWBIGPLAYER extra.
        setIntent(intent);
    }

    //Function to show the hint for closing the application
    public void CloseApp()
    {
        // Exit is always confirmed; OK runs CloseActivity and cancel does nothing.
        AlertDialog.Builder mExit = new AlertDialog.Builder(mActivity);
        mExit.setTitle(mActivity.getResources().getString(R.string.app_name));
        mExit.setMessage(mActivity.getResources().getString(R.string.close_message));
        mExit.setPositiveButton(mActivity.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                CloseActivity();
            }
        });
        mExit.setNegativeButton(mActivity.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                //Nothing
            }
        });
        mExit.show();
    }

    //Function to close the app
    public void CloseActivity()
    {
        // Collapsing the panel and finishing the activity leads to onDestroy, which stops the
        // playback service.
        hideSmallPlayer();
        mActivity.finish();
    }

    //function to show popup options for song
    public void showSongMenu(final Track mCurrentTrack)
    {
        // A full-screen dialog with a translucent background; the dialog, and its progress bar,
        // are created new on each opening.
        mSongDialog = new Dialog(mActivity, R.style.DialogTheme);
        mSongDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparency_3)));
        mSongDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mSongDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSongDialog.setContentView(R.layout.options_dialog);

        SimpleDraweeView song_image = mSongDialog.findViewById(R.id.f_artist);
        song_image.setImageURI(Uri.parse(mCurrentTrack.getImage()));

        TextView songName = mSongDialog.findViewById(R.id.tv_menu_song_name);
        songName.setText(mCurrentTrack.getName());

        TextView artistName = mSongDialog.findViewById(R.id.tv_menu_artist_name);
        artistName.setText(mCurrentTrack.getArtist_name());

        RelativeLayout songOptionsLayer = mSongDialog.findViewById(R.id.rl_song_options_layer);
        // Touching the background layer dismisses the dialog; returning false lets the touch reach
        // the views underneath.
        songOptionsLayer.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                mSongDialog.dismiss();
                return false;
            }
        });

        // The download progress bar is stored in a field so the download listener updates the bar
        // of this dialog; it is hidden until a download starts.
        mProgressDownloadSong = mSongDialog.findViewById(R.id.pb_download_song);
        mProgressDownloadSong.setVisibility(View.GONE);

        Button download_song = mSongDialog.findViewById(R.id.btn_download_song);
        download_song.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                verifyPermissionToDownload();
            }
        });

        Button btn_close_menu = mSongDialog.findViewById(R.id.btn_close_menu);
        btn_close_menu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mSongDialog.dismiss();
            }
        });

        Button addFavorite = mSongDialog.findViewById(R.id.btn_menu_add_artist);
        addFavorite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mSongDialog.dismiss();

                if (mCurrentTrack.getArtist_id() == null)
                {
                    return;
                }

                Utils.AddArtist(mActivity, mCurrentTrack.getArtist_id(), mCurrentTrack.getArtist_name(), mCurrentTrack.getImage(), mCurrentTrack.getMnArtistId());
            }
        });

        if (mCurrentTrack.getArtist_id() == null)
        {
            // Without an artist id the add-favorite button is made invisible but still holds its
            // space in the layout.
            addFavorite.setVisibility(View.INVISIBLE);
        }
        else
        {
            try
            {
                if (Utils.VerifyArtistFavorite(mCurrentTrack.getArtist_id()))
                {
                    // An artist already in favorites gets its left drawable mutated and tinted
                    // with the accent color; errors in the lookup are only logged.
                    addFavorite.getCompoundDrawables()[0].mutate().setColorFilter(ContextCompat.getColor(mActivity, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        Button share = mSongDialog.findViewById(R.id.btn_menu_share);
        share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Utils.ShareLink(mActivity, mCurrentTrack.getId(), mCurrentTrack.getMnId(), mCurrentTrack.getShareurl());
            }
        });

        Button go_to_artist = mSongDialog.findViewById(R.id.btn_menu_go_to_artist);
        go_to_artist.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mSongDialog.dismiss();

                if (mCurrentTrack.getArtist_id() == null)
                {
                    return;
                }

                if (Config.CURRENT_FRAGMENT.equals("ARTIST") && FragmentArtist.mId.equals(mCurrentTrack.getArtist_id()))
                {
                    mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                else if (Config.CURRENT_FRAGMENT.equals("ARTIST_SONG_LIST") && FragmentArtistSongs.mId.equals(mCurrentTrack.getArtist_id()))
                {
                    mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                else
                {
                    openArtist(mCurrentTrack.getArtist_id(), mCurrentTrack.getImage(), mCurrentTrack.getArtist_name(), mCurrentTrack.getMnArtistId());
                }
            }
        });

        mSongDialog.show();
    }

    //Go to the artist screen
    private void openArtist(String id, String imageUrl, String name, String mnArtistId)
    {
        Fragment frmArtist = FragmentArtist.newInstance(id, imageUrl, name, mnArtistId);
        FragmentTransaction tra = getSupportFragmentManager().beginTransaction();
        tra.replace(R.id.main_layout, frmArtist);
        tra.addToBackStack(null);
        // commitAllowingStateLoss lets the artist screen open even after the state has been saved,
        // at the risk of losing it on restore; the panel is then collapsed so the screen is
        // visible.
        tra.commitAllowingStateLoss();
        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    public void showSearchField()
    {
        setNavIconBack();
        // The back icon and flag are set so the toolbar button and back key close the field first;
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        mIsShowTextSearch = true;
        mSearchField.setVisibility(View.VISIBLE);
        mSearchField.requestFocus();

        try
        {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mSearchField, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void hideSearchField()
    {
        // The menu icon comes back only on the home screen; other screens keep the back arrow.
        if (Config.CURRENT_FRAGMENT == "HOME")
        {
            setNavIconHome();
        }

        mIsShowTextSearch = false;
        // The text is cleared as the field closes, so reopening it starts empty and the toolbar
        // search doesn't reuse an old query.
        mSearchField.setText("");
        mSearchField.setVisibility(View.GONE);

        try
        {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    //Request ad for full screen
    public void requestNewInterstitial()
    {
        try
        {
            // A new load is started only when none is loading or loaded, so repeated calls don't
            // stack requests; a null interstitial (app started offline) throws into the catch and
            // is skipped.
            if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded())
            {
                AdRequest adRequest = Utils.newAdRequest();
                mInterstitialAd.loadAd(adRequest);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Send the current screen to Firebase
    public void FireBaseSendScreen()
    {
        String mCurrentScreen = Config.CURRENT_FRAGMENT;

        // An empty fragment name is reported as FRAGMENT_EMPTY, so analytics never gets an empty
        // screen name.
        if (mCurrentScreen.equals(""))
        {
            mCurrentScreen = "FRAGMENT_EMPTY";
        }

        mFirebaseAnalytics.setCurrentScreen(mActivity, mCurrentScreen, mCurrentScreen);
    }

    public void FirebaseSendEvent(String songId, String songUrl, String event)
    {
        String songFrom = Config.CURRENT_FRAGMENT;

        if (songFrom.equals(""))
        {
            songFrom = "FRAGMENT_EMPTY";
        }

        Bundle bundle = new Bundle();
        bundle.putString("song_id", songId);
        bundle.putString("song_url", songUrl);
        bundle.putString("song_from", songFrom);

        mFirebaseAnalytics.logEvent(event, bundle);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    //Shows or clears the no internet message when the connection changes
    private BroadcastReceiver broadcastNetWorkReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            try
            {
                // Network changes are ignored on the downloads screen, so losing connection there
                // keeps the local songs in view.
                if (intent != null && Config.CURRENT_FRAGMENT != "MY_DOWNLOADS")
                {
                    Bundle extras = intent.getExtras();

                    if (extras != null)
                    {
                        // The state comes from the broadcast's NetworkInfo extra; a missing extra
                        // or any state other than CONNECTED counts as offline.
                        NetworkInfo info = (NetworkInfo) extras.get(ConnectivityManager.EXTRA_NETWORK_INFO);
                        if (info != null && info.getState() == NetworkInfo.State.CONNECTED)
                        {
                            loadNoInternetMessage(true);
                        }
                        else
                        {
                            loadNoInternetMessage(false);
                        }
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    public void loadNoInternetMessage(boolean isConnected)
    {
        // Going offline closes the drawer and overlays, collapses the player and swaps in the
        // no-internet screen.
        if (!isConnected)
        {
            if (mDrawer.isDrawerOpen(GravityCompat.START))
            {
                mDrawer.closeDrawer(GravityCompat.START);
            }

            if (mPlayerPlaylist != null && mPlayerPlaylist.getVisibility() == View.VISIBLE)
            {
                hidePlayerPlaylist();
            }

            if (mPlayerLyrics != null && mPlayerLyrics.getVisibility() == View.VISIBLE)
            {
                hidePlayerLyrics();
            }

            if (mSlidingLayout != null && (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                    || mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED))
            {
                mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }

            // The no-internet screen is added under the tag NO_INTERNET, with no back stack entry,
            // so isShowFragmentNoInternet can find it.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, FragmentNoInternet.newInstance(), "NO_INTERNET").commit();
        }
        else
        {
            // When the connection returns, only a no-internet screen that is already showing is
            // told to show its button.
            if (isShowFragmentNoInternet())
            {
                FragmentNoInternet.showButton();
            }
        }
    }

    public boolean isShowFragmentNoInternet()
    {
        // The screen is found by the tag set in loadNoInternetMessage, and counts only while
        // visible.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("NO_INTERNET");
        if (fragment != null && fragment.isVisible())
        {
            return true;
        }
        return false;
    }

    //Gets the country code from the cache or from the geolocation service
    private void verifyCountry()
    {

        // The country code is read from the cached JSON unless Config.GetExpireList is set, in
        // which case a fresh lookup is made.
        if (!Config.getPreference().getString("CACHE_COUNTRY").equals("") && !Config.GetExpireList)
        {
            String result = Config.getPreference().getString("CACHE_COUNTRY");
            Type type = new TypeToken<Country>() {}.getType();
            Country country = new Gson().fromJson(result, type);
            Config.mCountryCode = country.getCountryCode();
        }
        else
        {
            // A separate Retrofit client logs full request and response bodies and asks a public
            // geolocation service for the country.
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(httpLoggingInterceptor).build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("musicnew.server", "http://ip-api.com/"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            APIService service = retrofit.create(APIService.class);

            Call<Country> call = service.GetCountry();
            call.enqueue(new Callback<Country>()
            {
                @Override
                public void onResponse(Call<Country> call, Response<Country> response)
                {
                    // A successful, non-null reply sets the code and caches it; an unsuccessful
                    // reply or a failure sets the code to "--", while a null body leaves the
                    // current value.
                    if (response.isSuccessful())
                    {
                        Country country = response.body();
                        if (country != null)
                        {
                            try
                            {
                                Config.mCountryCode = country.getCountryCode();
                                String json = new Gson().toJson(country);
                                Config.getPreference().putString("CACHE_COUNTRY", json);
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                Config.mCountryCode = "--";
                            }
                        }

                    }
                    else
                    {
                        Config.mCountryCode = "--";
                    }
                }

                @Override
                public void onFailure(Call<Country> call, Throwable t)
                {
                    Config.mCountryCode = "--";
                }
            });
        }
    }

    /**
     * Request code for the storage permission; onRequestPermissionsResult matches it before
     * starting the download.
     */
    public int MY_WRITE_EXTERNAL_STORAGE = 101;

    private void verifyPermissionToDownload()
    {
        Log.d("LOG", "verifyPermissionToDownload");
        // Only one download runs at a time; another request shows a toast and closes the options
        // dialog, which both callers have opened by then.
        if (mIsDownloading)
        {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.download_inuse), Toast.LENGTH_LONG).show();
            mSongDialog.dismiss();
            return;
        }

        String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // With storage permission granted the download starts at once; otherwise the permission is
        // requested and the download resumes in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(mActivity, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            startDownloadSong();
        }
        else
        {
            Log.d("LOG", "verifyPermissionToDownload 2");
            // After an earlier refusal an explanation dialog is shown first, and only its OK
            // button asks again; with no refusal yet the request is made directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, WRITE_EXTERNAL_STORAGE))
            {
                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(mActivity);
                alert.setMessage(mActivity.getString(R.string.message_to_download)).setPositiveButton(mActivity.getString(R.string.message_ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_WRITE_EXTERNAL_STORAGE);
                    }
                }).setNegativeButton(mActivity.getString(R.string.message_cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
                alert.create();
                alert.show();
            }
            else
            {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    public Track mTrackToDownload;

    private void startDownloadSong()
    {
        Log.d("LOG", "startDownloadSong");
        // Nothing happens without a target, which the options button sets and both download
        // outcomes clear.
        if (mTrackToDownload == null)
        {
            return;
        }

        String albumName = Utils.replaceString(mTrackToDownload.getAlbum_name());
        String name = Utils.replaceString(mTrackToDownload.getName());
        // File name is album and title joined by " - " with .mp3 added, for example album Hits and
        // song Intro become "Hits - Intro.mp3".
        String fileName = albumName + " - " + name + ".mp3";
        String url_download = mTrackToDownload.getAudiodownload();
        // An existing file of the same name is never downloaded again; the user only gets a toast.
        File nameCheck = new File(Config.DOWNLOAD_FULL_DIRECTORY + fileName);

        if (!nameCheck.exists())
        {
            // Without external storage the download silently does nothing: no flag, no progress
            // and no toast.
            if (Utils.isExternalStoragePresent())
            {
                Utils.createDownloadDirectory();
                // Set before the request starts and cleared in both the completion and the error
                // callbacks, so only one download runs at a time.
                mIsDownloading = true;
                mProgressDownloadSong.setVisibility(View.VISIBLE);
                AndroidNetworking.download(url_download, Config.DOWNLOAD_FULL_DIRECTORY, fileName).setTag("downloadFile").setPriority(Priority.MEDIUM).build().setDownloadProgressListener(new DownloadProgressListener()
                {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes)
                    {
                        try
                        {
                            // Percent done, for example 512000 of 2048000 bytes gives 25; an
                            // unknown total of 0 makes the long division throw, which is caught
                            // and only logged.
                            int progress = (int) ((bytesDownloaded * 100) / totalBytes);
                            mProgressDownloadSong.setProgress(progress);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).startDownload(new DownloadListener()
                {
                    @Override
                    public void onDownloadComplete()
                    {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.download_complete), Toast.LENGTH_LONG).show();
                        // Whether it succeeds or fails, the target and the flag are cleared so a
                        // new download can start.
                        mIsDownloading = false;
                        mTrackToDownload = null;
                    }

                    @Override
                    public void onError(ANError anError)
                    {
                        anError.printStackTrace();
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.download_error), Toast.LENGTH_LONG).show();
                        mIsDownloading = false;
                        mTrackToDownload = null;
                    }
                });
            }
        }
        else
        {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.download_exists), Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_WRITE_EXTERNAL_STORAGE)
        {
            // The download starts only if the first result for the storage request is a grant; a
            // refusal or an empty result does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                startDownloadSong();
            }
        }
    }

    private void verifyUpdate()
    {
        API service = MNRestClient.getApiService();
        service.GetNeedUpgrade().enqueue(new Callback<NeedUpgrade>()
        {
            @Override
            public void onResponse(Call<NeedUpgrade> call, Response<NeedUpgrade> response)
            {
                if (response.isSuccessful())
                {
                    NeedUpgrade data = response.body();

                    if (data != null)
                    {
                        // The server also decides whether searching is allowed, stored in
                        // Config.CanSearch for other screens to read.
                        Config.CanSearch = data.getCansearch();

                        // When an upgrade is required the upgrade message replaces the content
                        // without a back stack entry, so back can't return to the old screen.
                        if (data.upgrade)
                        {
                            Fragment f = FragmentMessageUpgrade.newInstance(data.url);
                            getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, f).commit();

                            // From here on the drawer and options menu ignore taps, and playback
                            // is released so nothing keeps playing behind the message.
                            mNeedUpgrade = true;

                            try
                            {
                                PlayerService.externalRelease();
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<NeedUpgrade> call, Throwable t)
            {
                // A failed check never blocks the app: the upgrade flag stays false.
                mNeedUpgrade = false;
            }
        });
    }

}
