/*
 * Holds app-wide constants and mutable static state: broadcast actions and intent-extra keys for
 * the player service and its notification, API and download-location strings, cache key names,
 * screen identifiers, and the current play queue. The queue and its position live in static fields
 * and fall back lazily to values saved in one shared TinyDB preference store, which is itself
 * created on first use. getCurrentPosition calls getCurrentData, so reading the position can also
 * load the queue from preferences. Every field is static, so writes from any caller are seen by
 * all others in the process.
 */
package com.lordatra.musicnew.extras;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.lordatra.musicnew.MainApplication;
import com.lordatra.musicnew.pojo.Artist;
import com.lordatra.musicnew.pojo.Track;

import java.util.ArrayList;

public class Config {

    public static final String BASE_PACKAGE_NAME = "com.lordatra.musicnew.";

    public static final String PLAYER_BASE_SERVICE = "com.lordatra.musicnew.";
    public static final String PLAYER_SERVICE_UPDATE = "com.lordatra.musicnew.UPDATE_PLAYER";
    public static final String PLAYER_SERVICE_FINISH = "com.lordatra.musicnew.END_PLAYER";
    /**
     * Built by concatenation, so the value is com.lordatra.musicnew.action.UPDATE_REPRO;
     * PLAYER_BASE_SERVICE must keep its trailing dot for these names to stay well formed.
     */
    public static final String PLAYER_SERVICE_REFRESH_REPRO = PLAYER_BASE_SERVICE + "action.UPDATE_REPRO";
    public static final String PLAYER_SERVICE_REFRESH_PLAY_PAUSE = PLAYER_BASE_SERVICE + "action.UPDATE_PLAY_PAUSE";
    public static final String PLAYER_CURRENT_MILLISECONDS = "player_current_time";
    public static final String PLAYER_START_AT_SECONDS = "player_start_at_seconds";
    public static final String PLAYER_CURRENT_POSITION = "player_current_position";
    public static final String PLAYER_CURRENT_DATA = "player_current_data";
    public static final String PLAYER_CURRENT_INDEX = "player_current_index";
    public static final String PLAYER_LIST = "player_list";

    // Notification Player
    public static final String NOTIFICATION_PLAY = "com.lordatra.musicnew.notification.PLAY";
    public static final String NOTIFICATION_PAUSE = "com.lordatra.musicnew.notification.PAUSE";
    public static final String NOTIFICATION_PREVIOUS = "com.lordatra.musicnew.notification.PREVIOUS";
    public static final String NOTIFICATION_NEXT = "com.lordatra.musicnew.notification.NEXT";
    public static final String NOTIFICATION_CLOSE = "com.lordatra.musicnew.notification.CLOSE";
    /**
     * One intent shared process-wide by whatever code assigns it; it is null until then.
     */
    public static Intent serviceIntent;



    public static final String BASE_API = "https://api.jamendo.com/";
    public static final String BASE_CLIENT_ID = "YOUR_JAMENDO_CLIENT_ID";
    public static int imageToLoad = 2;


    public static final String SERVER = "tunesite.example";
    public static final String DOMAIN = "http://www." + SERVER;
    public static final String CacheName = "gomusica.com_CacheMN";
    public static final String CacheExpireList = "gomusica.com_CacheExpire_List";
    public static final String CacheExpireInterstitial = "gomusica.com_CacheExpire";
    public static final int timeToLoadInterstitial = 2000;
    public static final int cacheDurationInterstitial = 13;
    public static final int cacheMinDurationList = 360;
    /**
     * Relative path formed from the platform's public downloads folder name plus an app subfolder,
     * ending in a slash so file names can be appended directly.
     */
    public static final String DOWNLOAD_DIRECTORY = android.os.Environment.DIRECTORY_DOWNLOADS + "/NuevaMusica/";
    /**
     * Computed once, when Config is first loaded, by joining the external storage root, a slash
     * and DOWNLOAD_DIRECTORY.
     */
    public static final String DOWNLOAD_FULL_DIRECTORY = Environment.getExternalStorageDirectory().toString() + "/" + DOWNLOAD_DIRECTORY;
    public static final String CDN_DOMAIN = "http://cdn.tunesite.example/artists/";

    public static final int MinWidthDevice = 480;

    public static String CURRENT_ARTIST_NAME;

    /**
     * The single TinyDB instance; it stays null until getPreference first runs.
     */
    private static TinyDB Preference;

    public static final String BASENAME = "musicnew";
    public static final String CACHE_ARTIST_ALBUMS = "CACHE_ARTIST_ALBUMS";
    public static final String CACHE_ARTIST_ALBUM_TRACKS = "CACHE_ARTIST_ALBUM_TRACKS";
    public static final String CACHE_ARTIST_SIMILAR = "CACHE_ARTIST_SIMILAR";
    public static final String CACHE_FEATURED_TRACKS = "CACHE_FEATURED_TRACKS";
    public static final String CACHE_ARTIST_TRACKS = "CACHE_ARTIST_TRACKS";
    public static final String CACHE_GENRE = "CACHE_GENRES";
    public static final String CACHE_GENRE_DETAIL = "CACHE_GENRES_DETAIL";
    public static final String CACHE_COUNTRY = "CACHE_COUNTRY";
    public static final String CACHE_TRACK = "CACHE_TRACK";

    public static int deviceWidth;
    public static int deviceHeight;
    public static int deviceDensityDpi;


    public static final String HOME = "HOME";
    public static final String MY_DOWNLOADS = "MY_DOWNLOADS";
    public static final String NO_INTERNET = "NO_INTERNET";
    public static final String TOP_SONG_LIST = "TOP_SONG_LIST";
    public static final String SEARCH = "SEARCH";
    public static final String ALBUM = "ALBUM";
    public static final String ARTIST = "ARTIST";
    public static final String GENRE = "GENRE";
    public static final String GENRE_LIST = "GENRE_LIST";
    public static final String ARTIST_SONG_LIST = "ARTIST_SONG_LIST";
    public static final String ARTIST_ALBUMS_LIST = "ARTIST_ALBUMS_LIST";
    public static final String ARTIST_FAVORITE = "ARTIST_FAVORITE";

    public static String CURRENT_FRAGMENT;

    public static Artist CURRENT_ARTIST;
    /**
     * In-memory play queue; getCurrentData treats an empty list the same as null and refills it
     * from preferences.
     */
    public static ArrayList<Track> mCurrentData = new ArrayList<>();
    /**
     * -1 marks the position as not yet read; getCurrentPosition replaces any negative value with
     * the saved one.
     */
    public static int mCurrentPosition = -1;
    public static String mCurrentId = "";

    public static TinyDB getPreference(){
        // Created lazily on the first call, using the application context from MainApplication
        // rather than any caller's context.
        if(Preference == null){
            Context con = MainApplication.getAppContext();
            Preference = new TinyDB(con);
        }
        return Preference;
    }

    public static boolean ShowInterstitial = false;
    public static String mCountryCode = "--";
    public static boolean CanSearch = false;
    public static boolean GetExpireList = false;

    // Variables for the main player
    public static String SHOWBIGPLAYER = "showbigplayer";
    public static boolean playerServiceStarted = false;
    public static boolean playerShufleActive = false;
    public static String CURRENT_DURATION = "currentDuration";
    public static String CURRENT_BUFFERING = "currentBuffering";
    public static String CURRENT_TOTAL_DURATION = "currentTotalDuration";

    //return the CurrentData if null find it on the preferences
    public static ArrayList<Track> getCurrentData() {
        // Because an empty list also triggers the read, a queue with no saved tracks is looked up
        // in preferences again on every call.
        if(Config.mCurrentData == null || Config.mCurrentData.size() <= 0){
            Config.mCurrentData = Config.getPreference().getListObject(Config.PLAYER_CURRENT_DATA, Track.class);
        }
        return Config.mCurrentData;
    }

    public static int getCurrentPosition() {
        if(Config.mCurrentPosition < 0){
            // Falls back to 0 when no position was saved.
            Config.mCurrentPosition = Config.getPreference().getInt(Config.PLAYER_CURRENT_POSITION, 0);
        }
        // Sends an out-of-range index back to the start: a saved position of 5 with a three-track
        // queue becomes 0. With an empty queue any position also becomes 0, so callers must check
        // the size before indexing.
        if(Config.mCurrentPosition >= Config.getCurrentData().size()){
            Config.mCurrentPosition = 0;
        }
        return Config.mCurrentPosition;
    }

}
