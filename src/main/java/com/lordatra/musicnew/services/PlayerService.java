package com.lordatra.musicnew.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.lordatra.musicnew.MainApplication;
import com.lordatra.musicnew.R;
import com.lordatra.musicnew.extras.AudioFocusHelper;
import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.extras.MusicFocusable;
import com.lordatra.musicnew.extras.NotificationHandler;
import com.lordatra.musicnew.extras.Utils;
import com.lordatra.musicnew.pojo.Track;
import com.lordatra.musicnew.receiver.NotificationButtonsReceiver;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * <b>Servicio de Reproducción</b>
 * <p/>
 * Clase encargada de hacer gestionar la reproducción de
 * los archivos de audio.
 */
public class PlayerService extends Service implements MusicFocusable, ExoPlayer.Listener {
    // Broadcast de actualizacion de la reproduccion
    public static final String BROADCAST_ACTION_UPDATE = "com.lordatra.musicnew.UPDATE_PLAYER";
    // Broadcast para indicar que termino la canción
    public static final String BROADCAST_ACTION_FINISH = "com.lordatra.musicnew.END_PLAYER";
    // Handler de actualizacion
    private static final Handler mHandler = new Handler();
    // Handler de Cambio de canción si es que no se pudo reproducir
    private static final Handler mHandlerPlayer = new Handler();
    // Objeto de reproducción
    private static ExoPlayer player;
    // Variable bool para saber si se está reproduccion
    public static boolean isPlaying;
    // Bool para saber si el usuario invocó el Pause
    public static boolean pausedByUser = false;

    private static PlayerControl playerControl;

    // Objeto de reproducción del Exoplayer
    private static MediaCodecAudioTrackRenderer audioRenderer;

    // Indica si se inicia en cierto segundo de la canción
    private static boolean mStartAtSeconds = false;

    // Objetos encargados de realizar el Broadcast para avisar
    // cuando se finalizo la canción cuando se esta finalizando la canción
    // y para enviar la información a los activities de como
    // va la reproducción.
    private static Intent mBroadcastFinishIntent;
    private static Intent mBroadcastUpdateIntent;

    // Indica el tipo de foco de audio
    enum AudioFocus {
        NoFocusNoDuck,    // we don't have audio focus, and can't duck
        NoFocusCanDuck,   // we don't have focus, but can play at a low volume ("ducking")
        Focused           // we have full audio focus
    }

    // Indica el estado de focus actual
    private static AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

    // Wifi lock utilizado durante la reproducción
    private static WifiManager.WifiLock mWifiLock;

    public static PlayerService mPlayerService;
    private static Context mContext;

    private static AudioFocusHelper mAudioFocusHelper = null;

    // Indica si se vuelve a enviar la llamada de canción a reproducir
    private static boolean sendCounter = true;

    // Cantidad de intentos de conexion fallida durante la reproducción
    private static int TIMES_SEND_FAILED;
    // Limite de tiempo que puede demorar la app en conectarse y prepararse
    // en segundos
    private static int TIME_TO_SEND_COUNTER = 60;
    private static String mCurrentMP3 = "";

    // *DEFINICION DEL PLAYER LIST*

    // Lista de elementos de la reproducción
    public static ArrayList<Track> songList;
    // Elemento actual de la reproducción
    public static int mCurrentIndex;
    // Objeto de la clase Track(Canción)
    private static Track mCurrentSong;

    private static List<Integer> mRandomList = new ArrayList<>();

    // Runnable para esperar al cambio de la siguiente canción
    // si es que no se pudo reproducir.
    private static Runnable waitNextSong = new Runnable() {
        @Override
        public void run() {
            showToast(mContext, mContext.getResources().getString(R.string.error_play_song));
            if (Utils.isConnectedToInternet(mContext)) {
                next();
                mContext.sendBroadcast(mBroadcastFinishIntent);
            }

        }
    };

    public static Toast toast = null;

    // Runnable para actualizar los datos de la reproducción
    // en el principal Activity
    private static Runnable sendUpdatesToUI = new Runnable() {
        @Override
        public void run() {
            if (isPlaying) {
                mBroadcastUpdateIntent.putExtra(Config.CURRENT_TOTAL_DURATION, getMusicDuration());
                mBroadcastUpdateIntent.putExtra(Config.CURRENT_DURATION, getMusicCurrentPosition());
                mBroadcastUpdateIntent.putExtra(Config.CURRENT_BUFFERING, getMusicBuffered());
                MainApplication.getAppContext().sendBroadcast(mBroadcastUpdateIntent);

                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        String stateString = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case ExoPlayer.STATE_READY:
                if (playWhenReady) {
                    Log.d("LOGG", "READY MUSIC");
                    isPlaying = true;
                    mHandlerPlayer.removeCallbacks(waitNextSong);
                    setupHandler();
                    tryToGetAudioFocus();
                    NotificationHandler.setPlay();
                }
                break;
            case ExoPlayer.STATE_ENDED:
                if (playWhenReady) {
                    Log.d("LOG", "FINISH MUSIC");
                    sendBroadcast(mBroadcastFinishIntent);
                    next();
                }
                break;
        }

    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mPlayerService = this;
        mContext = getApplicationContext();

        Config.playerServiceStarted = true;
        try {
            initExoPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mWifiLock == null) {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "com.lordatra.musicnew.WIFI_LOCK");
            mWifiLock.acquire();
        }

        // create the Audio Focus Helper
        mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new CustomPhoneStateListener(this);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        mBroadcastUpdateIntent = new Intent(BROADCAST_ACTION_UPDATE);
        mBroadcastFinishIntent = new Intent(BROADCAST_ACTION_FINISH);
    }


    @SuppressWarnings("unchecked")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            mRandomList.clear();
            mHandler.removeCallbacks(sendUpdatesToUI);
            mCurrentIndex = intent.getExtras().getInt("player_current_index");
            songList = (ArrayList<Track>) intent.getSerializableExtra("player_list");
            mStartAtSeconds = intent.getExtras().getBoolean("player_start_at_seconds");

            Config.mCurrentPosition = mCurrentIndex;
            Config.mCurrentData = songList;

            play();
        }
        return START_NOT_STICKY;
    }


    private void initExoPlayer() {
        if (player == null)
            player = ExoPlayer.Factory.newInstance(1);

        player.addListener(this);
    }

    /**
     * Efectua la reproducción de los archivos de audio
     */
    private static void play() {
        if (player == null || !checkSongsList())
            return;

        isPlaying = false;

        sendCounter = true;
        mHandlerPlayer.removeCallbacks(waitNextSong);
        mHandlerPlayer.postDelayed(waitNextSong, 15 * 1000);

        mCurrentSong = songList.get(mCurrentIndex);
        // Downloads all share the id "--", so their file stands for them
        Config.mCurrentId = "--".equals(mCurrentSong.getId()) ? mCurrentSong.getAudio() : mCurrentSong.getId();
        String audioUrl = songList.get(mCurrentIndex).getAudio();
        mCurrentMP3 = audioUrl;

        try {
            Uri uri = Uri.parse(audioUrl);
            DefaultUriDataSource dataSource = new DefaultUriDataSource(mPlayerService, "com.lordatra.musicnew.");
            ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, new DefaultAllocator(65536), 256 * 65536);
            audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);
            player.prepare(audioRenderer);
            playerControl = new PlayerControl(player);
            // A resume after release starts at the second pause() saved; any other start resets it
            if (!mStartAtSeconds) Config.getPreference().putInt("player_current_time", 0);
            player.seekTo(Config.getPreference().getInt("player_current_time", 0) * 1000);
            if (!playerControl.isPlaying()) {
                player.setPlayWhenReady(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Config.getPreference().putInt("player_current_position", mCurrentIndex);
        Config.getPreference().putListObject("player_current_data", songList);

        NotificationHandler.create();
    }

    public static void showToast(Context context, String messge) {
        if (toast != null)
            toast.cancel();

        toast = Toast.makeText(context, messge, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void playSong() {
        try {
            if (player != null && playerControl.isPlaying() == false) {
                isPlaying = true;
                player.setPlayWhenReady(true);
                tryToGetAudioFocus();
                NotificationHandler.setPlay();
            } else {
                Config.mCurrentData = Config.getPreference().getListObject("player_current_data", Track.class);
                Config.mCurrentPosition = Config.getPreference().getInt("player_current_position", 0);
                startPlaying(true);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void pause() {
        try {
            if (player != null) {
                if (playerControl.isPlaying()) {

                    isPlaying = false;
                    playerControl.pause();
                    Config.getPreference().putInt("player_current_time", getMusicCurrentPosition());
                    NotificationHandler.setPause();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void stop() {
        try {
            if (player != null) {
                if (playerControl.isPlaying()) {
                    isPlaying = false;
                    player.stop();
                    Config.getPreference().putInt("player_current_time", 0);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void seekTo(int msec) {
        try {
            if (player != null) {
                player.seekTo(msec);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void next() {
        if (player == null || !checkSongsList()) {
            Config.mCurrentData = Config.getPreference().getListObject("player_current_data", Track.class);
            Config.mCurrentPosition = getNextIndex(Config.getPreference().getInt("player_current_position", 0), Config.mCurrentData.size());
            startPlaying();
        } else {
            Config.mCurrentPosition = getNextIndex();
            Config.getPreference().putInt("player_current_time", 0);
            play();
        }
    }

    private static int getNextIndex(int currentPosition, int sizeArray) {
        if (currentPosition >= sizeArray - 1) {
            return 0;
        } else if (Config.playerShufleActive) {
            return new Random().nextInt(sizeArray);
        } else {
            return currentPosition + 1;
        }
    }

    private static int getNextIndex() {
        int mNextIndex = Config.playerShufleActive ? getIndexRandom() : (mCurrentIndex + 1) == songList.size() ? 0 : mCurrentIndex + 1;
        mCurrentIndex = mNextIndex;
        return mCurrentIndex;
    }

    public static void previous() {
        if (player == null || !checkSongsList()) {
            Config.mCurrentData = Config.getPreference().getListObject("player_current_data", Track.class);
            Config.mCurrentPosition = Config.getPreference().getInt("player_current_position", 0);
            startPlaying();
        } else {
            if (mCurrentIndex > songList.size() - 1) mCurrentIndex = 0;
            else if (mCurrentIndex > 0) mCurrentIndex--;

            Config.mCurrentPosition = mCurrentIndex;
            Config.getPreference().putInt("player_current_time", 0);
            play();
        }
    }

    /**
     * Verifica si se puede obterner elementos de la lista
     * de reproducción
     *
     * @return true si se puede obtener elementos
     */
    public static boolean checkSongsList() {
        if (songList == null || songList.size() <= 0 || mCurrentIndex >= songList.size())
            return false;
        else
            return true;
    }

    public void setupHandler() {
        mHandler.removeCallbacks(sendUpdatesToUI);
        mHandler.postDelayed(sendUpdatesToUI, 1000); // 1 segundo
    }


    // ---------------- VARIABLES RETORNADAS PARA SER MOSTRADAS EN LA APLICACIÓN -----------------------

    /**
     * Retorna los segundos en buffering de la pista de reproducción
     *
     * @return segundos de buffering
     */
    private static int getMusicBuffered() {
        int mBuffered = 0;
        try {
            mBuffered = (player.getBufferedPercentage() * getMusicDuration()) / 100;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBuffered;
    }

    /**
     * Retorna los segundos actuales de la reproducción
     *
     * @return segundos actuales de la reproducción
     */
    private static int getMusicCurrentPosition() {
        int mGetCurrentPosition = 0;
        try {
            mGetCurrentPosition = (int) player.getCurrentPosition() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mGetCurrentPosition;
    }

    /**
     * Retorna la cantidad total de segundos de la reproducción
     *
     * @return cantidad total de segundos de la reproducción
     */
    private static int getMusicDuration() {
        int mGetMusicDuration = 0;

        try {
            if (isPlaying) {
                mGetMusicDuration = songList.get(mCurrentIndex).getDuration();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mGetMusicDuration;
    }


    // ---------- FUNCIONES PARA AUDIO FOCUS ------------------------------------


    /**
     * Configure's the player according to audio focus settings.
     */
    private static void configAndStartMediaPlayer() {
        try {

            if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
                // If we don't have audio focus and can't duck, we pause the media player
                if (playerControl.isPlaying()) {

                    pause();

                    Intent intent = new Intent(NotificationButtonsReceiver.BROADCAST_ACTION_REFRESH_PLAY_PAUSE);
                    mContext.sendBroadcast(intent);

                } else {
                    if (!pausedByUser) {

                        playSong();

                        Intent intent = new Intent(NotificationButtonsReceiver.BROADCAST_ACTION_REFRESH_PLAY_PAUSE);
                        mContext.sendBroadcast(intent);

                    }
                }

                return;
            }

            if (mAudioFocus == AudioFocus.NoFocusCanDuck) {
                // we have the audio focus, but not entirely: we'll lower our volume ("duck")
                // luego manejo del volumen
                if (player != null) {
                    AudioManager audioManager = (AudioManager) mPlayerService.getSystemService(Context.AUDIO_SERVICE);
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                }
            } else {
                // we have full audio focus: restore the volume
                if (player != null) {
                    AudioManager audioManager = (AudioManager) mPlayerService.getSystemService(Context.AUDIO_SERVICE);

                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume != 0 ? currentVolume : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
                    currentVolume = 0;
                }
            }
            if (!playerControl.isPlaying() && !pausedByUser) {

                playSong();

                Intent intent = new Intent(NotificationButtonsReceiver.BROADCAST_ACTION_REFRESH_PLAY_PAUSE);
                mContext.sendBroadcast(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGainedAudioFocus() {
        GainedAudioFocus();
    }

    /**
     * Invoca estos metodos cuando el servicio gana  o vuelve a gana audio foca
     */
    public static void GainedAudioFocus() {
        mAudioFocus = AudioFocus.Focused;
        // restart media player with new focus settings
        configAndStartMediaPlayer();
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        LostAudioFocus(canDuck);
    }

    /**
     * Invoca estos metodos cuando el servicio pierde o puede perder el audio focus
     */
    private static void LostAudioFocus(boolean canDuck) {
        mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
        // start/restart/pause media player with new focus settings
        // iniciar/reiniciar/pausar Reproductor de medios con nuevo foco ajustes
        if (player != null && playerControl.isPlaying()) {
            configAndStartMediaPlayer();
            pausedByUser = false;
        }
    }

    /**
     * Solicitar que el reproductor de audio tenga el foco.
     */
    private static void tryToGetAudioFocus() {
        if (mAudioFocus == AudioFocus.Focused || mAudioFocusHelper == null)
            return;

        if (mAudioFocusHelper.requestFocus()) {
            mAudioFocus = AudioFocus.Focused;
        }
    }

    /**
     * Rennounciar foco de audio de un reproductor de audio.
     */
    private static void giveUpAudioFocus() {
        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus())
            mAudioFocus = AudioFocus.NoFocusNoDuck;
    }


    // Listens for calls while the service lives
    private CustomPhoneStateListener phoneStateListener;

    @Override
    public void onDestroy() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        externalRelease();
        super.onDestroy();
    }

    private static int currentVolume = 0;

    public void release() {
        Config.playerServiceStarted = false;
        mPlayerService.stopForeground(true);

        if (player != null) {
            player.release();
            player = null;


            mHandler.removeCallbacks(sendUpdatesToUI);
            mHandlerPlayer.removeCallbacks(waitNextSong);
        }

        giveUpAudioFocus();
        NotificationHandler.delete();
        isPlaying = false;
        TIMES_SEND_FAILED = 0;
        mRandomList.clear();
    }

    public static void externalRelease() {
        if (mPlayerService != null)
            mPlayerService.release();

        try {
            if (mWifiLock != null && mWifiLock.isHeld())
                mWifiLock.release();
            // A new start of the service takes a new lock
            mWifiLock = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startPlaying() {
        startPlaying(false);
    }

    public static void startPlaying(boolean startAtSeconds) {
        if (Config.mCurrentData != null) {
            Config.serviceIntent = null;

            Config.serviceIntent = new Intent(MainApplication.getAppContext(), PlayerService.class);
            Config.serviceIntent.putExtra("player_current_index", Config.mCurrentPosition);
            Config.serviceIntent.putExtra("player_list", Config.mCurrentData);
            Config.serviceIntent.putExtra("player_start_at_seconds", startAtSeconds);
            MainApplication.getAppContext().startService(Config.serviceIntent);
        }
    }

    private static int getIndexRandom() {
        Random randomGenerator;
        int randomInt = -1;

        try {

            int count = 0;
            while ((mRandomList.contains(randomInt) || randomInt < 0) && count < songList.size() * 2) {
                randomGenerator = new Random();
                randomInt = randomGenerator.nextInt(songList.size());
                count++;
            }
            if (!mRandomList.contains(randomInt))
                mRandomList.add(randomInt);

            if (mRandomList.size() == songList.size())
                mRandomList.clear();

        } catch (Exception e) {
            e.printStackTrace();
            randomGenerator = new Random();
            randomInt = randomGenerator.nextInt(songList.size());
        }

        return randomInt;
    }
}
