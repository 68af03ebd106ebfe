package com.lordatra.musicnew;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.lordatra.musicnew.extras.Config;
import com.lordatra.musicnew.services.PlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its users do: the stand-in server from stubs/ on a loopback port, the
 * musicnew.server setting pointing at it, then ActivityMain (after MainApplication) under
 * Robolectric. The host's parts are done here: services that the app starts are created and
 * handed their intents, and the media the app plays is decodable (3 minutes each).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** One server for the whole run: the app's REST clients keep the first base address. */
    protected static StubServer server;

    protected ActivityController<ActivityMain> controller;
    protected ActivityMain activity;
    protected ServiceController<PlayerService> service;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new StubServer().start();
            System.setProperty("musicnew.server", server.url());
        }
        server.upgrade = false;
        server.canSearch = true;
        server.countryCode = "FR";
        // The app's statics outlive one test's Application: start each test with a fresh store.
        Field preference = Config.class.getDeclaredField("Preference");
        preference.setAccessible(true);
        preference.set(null, null);
        Config.playerShufleActive = false;
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    @After
    public void closeApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        PlayerService.externalRelease();
        PlayerService.mPlayerService = null;
        PlayerService.songList = null;
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches ActivityMain and waits until Home has loaded its lists. */
    protected ActivityMain launch() {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.ly_song_list)).getChildCount() > 0);
        return activity;
    }

    /** Runs the main looper, with the network's threads running beside it, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    /** Lets pending network calls answer and the main looper run them, when nothing visible is awaited. */
    protected void settle() {
        for (int i = 0; i < 15; i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Moves the clock on by the given time, running what falls due (the app's delayed starts). */
    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * The host's part: hands every intent the app started for PlayerService to the service,
     * creating it first, and lets the media player prepare.
     */
    protected PlayerService runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (PlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null) {
                    service = Robolectric.buildService(PlayerService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return service == null ? null : service.get();
    }

    /** Taps a song on Home and lets the app start it (the ad gate, the delayed start, the service). */
    protected void playHomeSong(int index) {
        ((ViewGroup) activity.findViewById(R.id.ly_song_list)).getChildAt(index).performClick();
        advance(2000);
        runStartedServices();
    }

    /** Taps a play control or song row and waits until the service it starts is playing. */
    protected void tapAndPlay(View view) {
        view.performClick();
        advance(2000);
        runStartedServices();
        waitFor(() -> PlayerService.isPlaying);
    }

    /** Runs the steps while the server's address answers every request with the given error status. */
    protected void whileServerAnswers(int status, Runnable steps) throws Exception {
        int port = URI.create(server.url()).getPort();
        server.stop();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        failing.start();
        try {
            steps.run();
        } finally {
            failing.stop(0);
            server.start(port);
        }
    }

    /** Taps, then waits until the given error toast shows and the loading dialog is gone. */
    protected void tapForError(int message, Runnable tap) {
        ShadowToast.reset();
        tap.run();
        waitFor(() -> ShadowToast.showedToast(activity.getString(message))
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows a RecyclerView shows, laid out as the screen would. */
    protected static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 100000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
