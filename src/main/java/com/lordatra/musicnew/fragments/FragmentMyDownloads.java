/*
 * Scans the download folder on external storage for .mp3 files, turns each into a Track built from
 * its name, path and measured duration, and shows them in a RecyclerView with a button that plays
 * the list from its first track. Every field is static, so the public static getSongList can
 * rescan without an instance, but it relies on onCreateView and onActivityCreated having set
 * mActivity, mSongList and mMessageMyDownload first. Views are found through the activity rather
 * than the fragment's own root view.
 */
package com.lordatra.musicnew.fragments;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.musicnew.ActivityMain;
import com.lordatra.musicnew.R;
import com.lordatra.musicnew.adapters.AdapterDownSongRow;
import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.extras.Utils;
import com.lordatra.musicnew.pojo.Track;

import java.io.File;
import java.util.ArrayList;

public class FragmentMyDownloads extends Fragment {

    private static AdapterDownSongRow mAdapter;
    private static RecyclerView mSongList;
    private static ArrayList<Track> mTrackData = new ArrayList<>();
    private static ActivityMain mActivity;
    private static TextView mMessageMyDownload;

    public FragmentMyDownloads() {
    }

    public static FragmentMyDownloads newInstance() {
        return new FragmentMyDownloads();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (ActivityMain) getActivity();

        View v = inflater.inflate(R.layout.fragment_my_downloads, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        Config.CURRENT_FRAGMENT = "MY_DOWNLOADS";

        mActivity.setNavIconBack();
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(getResources().getString(R.string.my_downloads));
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);

        mMessageMyDownload = mActivity.findViewById(R.id.tv_mydownload_message);
        // Hidden at the start; it is shown below when the scan finds nothing.
        mMessageMyDownload.setVisibility(View.GONE);

        mSongList = mActivity.findViewById(R.id.rv_songs_list);
        mSongList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mActivity);
        mSongList.setLayoutManager(llm);

        // A no-argument adapter is attached until setSongDownloadAdapter installs one built from
        // the scanned tracks.
        mSongList.setAdapter(new AdapterDownSongRow());
        TextView tvPath = mActivity.findViewById(R.id.tv_folder_path);
        tvPath.setText(Config.DOWNLOAD_DIRECTORY);
        // The scan has to run before the empty check further down, which reads its result.
        getSongList();

        final Button btnPlay = mActivity.findViewById(R.id.ib_play_my_downloads);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always starts playback at index 0 of the scanned list.
                mActivity.setSmallPlayer(mTrackData, 0);
            }
        });

        if (mTrackData.size() == 0) {
            mMessageMyDownload.setText(R.string.message_empty_mydownload);
            mMessageMyDownload.setVisibility(View.VISIBLE);
        }
    }

    public static void getSongList() {
        try {
            // Cleared first so that repeated scans do not duplicate entries.
            mTrackData.clear();
            File sdcard = Environment.getExternalStorageDirectory();
            File file = new File(sdcard, Config.DOWNLOAD_DIRECTORY);
            if (file.exists()) {
                if (file.list().length > 0) {
                    for (String sfile : file.list()) {
                        if (!sfile.equals("")) {

                            // Matches any name containing ".mp3", not only names ending with it.
                            if (sfile.contains(".mp3")) {
                                String deviceArtistName = "Music";
                                String deviceSongName = "";
                                // Splits "Artist - Title.mp3" at the first dash: for "Band -
                                // Song.mp3", pos is 5, giving the title "Song" and the artist
                                // "Band". With no dash, pos is -1, so the whole name without
                                // ".mp3" becomes the title and the artist stays "Music".
                                int pos = sfile.indexOf("-");
                                deviceSongName = sfile.substring(pos + 1).replace(".mp3", "").trim();
                                if (pos > -1) {
                                    deviceArtistName = sfile.substring(0, pos).trim();
                                }

                                Track track = new Track();
                                track.setId("--");
                                track.setName(deviceSongName);
                                track.setArtist_name(deviceArtistName);
                                // The path joins Config.DOWNLOAD_FULL_DIRECTORY and the file name
                                // directly, with no separator added here.
                                track.setAudio(Config.DOWNLOAD_FULL_DIRECTORY + sfile);
                                track.setAudiodownload(Config.DOWNLOAD_FULL_DIRECTORY + sfile);
                                track.setDuration(getDurationFromFile(Config.DOWNLOAD_FULL_DIRECTORY + sfile));
                                track.setLocalFile(sfile);
                                mTrackData.add(track);
                            }
                        }
                    }

                    // The adapter is replaced only when at least one mp3 was found.
                    if (mTrackData.size() > 0) {
                        setSongDownloadAdapter();
                    }
                } else {
                    // An empty folder shows the message only when the device is offline.
                    if (!Utils.isConnectedToInternet(mActivity)) {
                        mMessageMyDownload.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure during the scan is only logged; tracks added before it stay in
            // mTrackData.
            ex.printStackTrace();
        }
    }

    private static void setSongDownloadAdapter() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter = new AdapterDownSongRow(mTrackData, mActivity);
                mSongList.setAdapter(mAdapter);
            }
        });
    }

    /**
     * Returns 0 whenever the metadata cannot be read or parsed.
     */
    private static int getDurationFromFile(String path) {
        int mDuration = 0;
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(path);
            String file_duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Released before the string is parsed, so a parse failure does not leave the
            // retriever open.
            mmr.release();
            mDuration = toSeconds(Integer.parseInt(file_duration));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDuration;
    }

    /**
     * Integer division truncates: 215999 ms gives 215 seconds.
     */
    public static int toSeconds(int millis) {
        return millis / 1000;
    }
}
