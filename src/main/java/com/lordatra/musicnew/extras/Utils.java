/*
 * Static helpers for a music app, grouped around time windows, saved artists and small formatting
 * or device checks. The time-window methods store an expiry as a "yyyy-MM-dd HH:mm:ss" string,
 * read it back later and compare it with the current time. When the window has passed, they set a
 * Config flag or return true, then immediately store a fresh expiry so the next window starts.
 * Saved artists live in an ActiveAndroid table keyed by artistId, and saving toggles a row on or
 * off. The remaining helpers format durations, rewrite image-file suffixes, share links, check
 * storage and packages, and pick a player background.
 */
package com.lordatra.musicnew.extras;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.lordatra.musicnew.ActivityMain;
import com.lordatra.musicnew.R;
import com.lordatra.musicnew.pojo.Artist;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Utils {


    /**
     * Only modes 1, 2, 3, 5 and 7 rewrite the suffix; any other mode, or a null or empty input,
     * yields "". For "cover-3.jpg", mode 1 gives "cover-1.jpg" and mode 2 gives "cover-2.jpg".
     * Modes 3, 5 and 7 only replace "-1.jpg", so "cover-3.jpg" passes through them unchanged.
     */
    public static String ReplaceImage(String imagen, int Mode) {
        if (ValidateString(imagen)) {
            if (Mode == 1) {
                return imagen.replace("-3.jpg", "-1.jpg");
            } else if (Mode == 2) {
                return imagen.replace("-3.jpg", "-2.jpg").replace("-1.jpg", "-2.jpg");
            } else if (Mode == 3) {
                return imagen.replace("-1.jpg", "-3.jpg");
            }
            if (Mode == 5) {
                return imagen.replace("-1.jpg", "-5.jpg");
            }
            if (Mode == 7) {
                return imagen.replace("-1.jpg", "-7.jpg");
            }
        }
        return "";
    }

    public static boolean ValidateString(String value) {
        // Whitespace-only strings count as valid, because only null and zero length are rejected.
        return (value != null && value.length() > 0);
    }

    @SuppressLint("SimpleDateFormat")
    public static void getExpireInterstitialAd(final Context context) {
        // The flag is cleared first, so the first run, a window still open, or a parse failure all
        // leave it false.
        Config.ShowInterstitial = false;

        // Mode 0 is a private preferences file, shared by both expiry pairs under different keys.
        SharedPreferences settings = context.getSharedPreferences("gomusica.com_CacheMN", 0);
        String expiredTime = settings.getString("gomusica.com_CacheExpire", null);

        if (expiredTime == null) {
            // On the first call there is no stored time, so a window is only started and no
            // interstitial is allowed yet.
            setExpireInterstitialAd(context);
        } else {
            try {

                Calendar cal = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentTime = format.format(cal.getTime());
                // Formatting and re-parsing the current time drops milliseconds, so both dates
                // compare at whole-second precision.
                Date cTime = format.parse(currentTime);

                Date eTime = format.parse(expiredTime);
                long diff = eTime.getTime() - cTime.getTime();

                // A negative difference means the stored expiry is already in the past.
                if (diff < 0) {
                    Config.ShowInterstitial = true;
                    setExpireInterstitialAd(context);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Config.ShowInterstitial = false;
            }

        }
    }

    @SuppressLint("SimpleDateFormat")
    public static void setExpireInterstitialAd(final Context context) {
        SharedPreferences setting = context.getSharedPreferences("gomusica.com_CacheMN", 0);
        Calendar cal = Calendar.getInstance();
        // The window is 13 minutes, so a call at 10:00:05 stores "10:13:05".
        cal.add(Calendar.MINUTE, 13);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String expiredTime;
        expiredTime = format.format(cal.getTime());
        SharedPreferences.Editor editor = setting.edit();
        editor.putString("gomusica.com_CacheExpire", expiredTime);
        // apply() writes asynchronously, so a read right after this call in the same process still
        // sees the new value through the in-memory preferences.
        editor.apply();
    }

    public static boolean isConnectedToInternet(Context context) {
        CheckInternetConnection cd = new CheckInternetConnection(context);
        return cd.isConnectingToInternet();
    }

    /**
     * Input is in seconds. 125 gives "02:05", and 3725 gives "62:05" because minutes are never
     * folded into hours.
     */
    public static String getTotalDuration(int duration) {
        final int minutes;
        int seconds;
        if (duration < 60) {
            minutes = 0;
            seconds = duration;
        } else {
            minutes = duration / 60;
            seconds = duration % 60;
        }
        return (minutes < 10 ? "0" : "") + minutes + ":"
                + (seconds < 10 ? "0" : "") + seconds;

    }

    @SuppressLint("SimpleDateFormat")
    public static void getExpireList(final Context context) {
        // Works like the interstitial check but uses its own key and a longer window, setting
        // Config.GetExpireList instead.
        Config.GetExpireList = false;

        SharedPreferences settings = context.getSharedPreferences("gomusica.com_CacheMN", 0);
        String expiredTime = settings.getString("gomusica.com_CacheExpire_List", null);

        if (expiredTime == null) {
            setExpireList(context);
        } else {
            try {

                Calendar cal = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentTime = format.format(cal.getTime());
                Date cTime = format.parse(currentTime);

                Date eTime = format.parse(expiredTime);
                long diff = eTime.getTime() - cTime.getTime();

                if (diff < 0) {
                    Config.GetExpireList = true;
                    setExpireList(context);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Config.GetExpireList = false;
            }

        }
    }

    @SuppressLint("SimpleDateFormat")
    public static void setExpireList(final Context context) {
        SharedPreferences setting = context.getSharedPreferences("gomusica.com_CacheMN", 0);
        Calendar cal = Calendar.getInstance();
        // 360 minutes is a six-hour window, so a call at 08:00:00 stores "14:00:00".
        cal.add(Calendar.MINUTE, 360);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String expiredTime;
        expiredTime = format.format(cal.getTime());
        SharedPreferences.Editor editor = setting.edit();
        editor.putString("gomusica.com_CacheExpire_List", expiredTime);
        editor.apply();
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // A NameNotFoundException is how the platform reports an absent package, so it maps to
            // false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static boolean setExpireAds(final Context context, final String keyPreference, final int timeExpire) {

        String expiredTime = Config.getPreference().getString(keyPreference);
        boolean result = true;

        if (expiredTime.equals("") || expiredTime.length() == 0) {
            saveExpireAds(context, keyPreference, timeExpire);
        } else {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentTime = format.format(cal.getTime());
                Date cTime = format.parse(currentTime);

                Date eTime = format.parse(expiredTime);
                long diff = eTime.getTime() - cTime.getTime();

                if (diff < 0) {
                    saveExpireAds(context, keyPreference, timeExpire);
                } else {
                    result = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    @SuppressLint("SimpleDateFormat")
    private static void saveExpireAds(final Context context, final String keyPreference, final int timeExpire) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, timeExpire);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String expiredTime;
        expiredTime = format.format(cal.getTime());
        // Storage goes through Config.getPreference() rather than the private preferences file
        // used by the other windows.
        Config.getPreference().putString(keyPreference, expiredTime);
    }

    /**
     * Toggles a saved artist and returns the new state. An existing artistId is deleted and the
     * method returns false; otherwise the artist is added and it returns true.
     */
    public static boolean AddArtist(Context context, Artist artist) {

        List<com.lordatra.musicnew.model.Artist> savedArtists = new Select().from(com.lordatra.musicnew.model.Artist.class).where("artistId = ?", artist.getId()).execute();
        if (savedArtists.size() > 0) {
            // Deletes every row with this artistId, so duplicates are removed together.
            new Delete().from(com.lordatra.musicnew.model.Artist.class).where("artistId = ?", artist.getId()).execute();
            return false;
        } else {
            // The overload repeats the lookup before inserting and also shows the saved toast.
            AddArtist(context, artist.getId(), artist.getName(), artist.getImage(), artist.getMnId());
            return true;
        }
    }

    /**
     * Also a toggle: it inserts and shows a toast when the id is absent, and silently deletes all
     * matching rows when it is present.
     */
    public static void AddArtist(Context context, String artistId, String artistName, String artistImage, String artistIdmn) {
        List<com.lordatra.musicnew.model.Artist> savedArtists = new Select().from(com.lordatra.musicnew.model.Artist.class).where("artistId = ?", artistId).execute();

        if (savedArtists.size() == 0) {

            com.lordatra.musicnew.model.Artist artist = new com.lordatra.musicnew.model.Artist();

            artist.artistId = artistId;
            artist.artistName = artistName;
            artist.artistImage = artistImage;
            artist.artistIdmn = artistIdmn;
            artist.save();

            Toast.makeText(context, context.getResources().getString(R.string.artist_save), Toast.LENGTH_SHORT).show();

        } else {
            new Delete().from(com.lordatra.musicnew.model.Artist.class).where("artistId = ?", artistId).execute();
        }
    }

    public static void ShareLink(Context context, String trackId, String trackMnId, String linkUrl) {
        // A null linkUrl leaves only the base address.
        String shareBody = "http://www.share-site.example" + (linkUrl != null ? linkUrl : "");

        // A null trackMnId overrides any linkUrl and shares just the base address.
        if (trackMnId == null) {
            shareBody = "http://www.share-site.example";
        }

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        // The context must be an ActivityMain, because the event call after the chooser casts it
        // and would throw otherwise. A null linkUrl is reported as "URL_EMPTY".
        context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.share)));

        ((ActivityMain) context).FirebaseSendEvent(trackId, linkUrl == null ? "URL_EMPTY" : linkUrl, "share_song");
    }

    public static boolean VerifyArtistFavorite(String artistId) {
        boolean esta = false;
        int size = 0;
        try {
            // A failed query is logged and treated as not saved, since size stays 0.
            List<com.lordatra.musicnew.model.Artist> artists = new Select().from(com.lordatra.musicnew.model.Artist.class).where("artistId = ?", artistId).execute();
            size = artists.size();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (size > 0) {
            esta = true;
        }
        return esta;
    }

    public static String replaceString(String s) {
        // The Java escaping yields a character class that removes ; \ / : * ? " < > | & and '. For
        // example, "AC/DC: Live?" becomes "ACDC Live".
        final String illegals = "[;\\\\/:*?\\\"<>|&']";
        s = s.replaceAll(illegals, "");
        return s;
    }

    public static boolean isExternalStoragePresent() {
        boolean mExternalStorageAvailable;
        boolean mExternalStorageWriteable;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        // Read-only media returns false, so true means the storage is mounted writable.
        return (mExternalStorageAvailable) && (mExternalStorageWriteable);
    }

    public static void createDownloadDirectory() {
        File sdDir = Environment.getExternalStorageDirectory();
        File dir = new File(sdDir, Config.DOWNLOAD_DIRECTORY);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories under the external storage root.
            dir.mkdirs();
        }
    }

    public static int GetBackgroundPlayer() {
        // nextInt(5) gives 0 to 4, so adding one maps onto the five numbered drawables with equal
        // chance.
        int random = new Random().nextInt(5) + 1;
        switch (random) {
            case 1:
                return R.drawable.img_background_player_1;
            case 2:
                return R.drawable.img_background_player_2;
            case 3:
                return R.drawable.img_background_player_3;
            case 4:
                return R.drawable.img_background_player_4;
            case 5:
                return R.drawable.img_background_player_5;
        }
        return R.drawable.img_background_player;
    }

    public static AdRequest newAdRequest() {
        // Builds a default request with no extra targeting or extras.
        return new AdRequest.Builder().build();
    }
}
