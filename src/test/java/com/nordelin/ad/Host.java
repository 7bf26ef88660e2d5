package com.nordelin.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import adserver.AdServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the tests and the example need of the device the plug-in runs on: a network, the main
 * looper run until a result shows, and the stand-in ad server from stubs/ on a free port.
 */
public final class Host {

    private Host() {
    }

    public static void online(Context context, boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline means no active network at all, not a disconnected one.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 800 rounds of 25 ms, about 20 seconds. After that the assert fails the test.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            // Idling runs posted main-thread work such as onPostExecute; the sleep gives
            // background threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A finger lifted from the view. */
    static void tap(View view) {
        // Only ACTION_UP is sent, with no down before it; the listeners act on it alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The view and all views inside it. */
    static List<View> views(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        // Depth-first, each parent before its children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return views;
    }

    /**
     * Starts the stand-in server with the given ad lines, stubs/ads.tsv's port set to its own, and
     * points the plug-in at it. With no lines the ad file is missing, and the list answers 404.
     */
    static AdServer startAdServer(String... lines) throws IOException {
        Path adFile = Files.createTempDirectory("ads").resolve("ads.tsv");
        // Port 0 lets the server take a free port, which port() reads back.
        AdServer server = new AdServer(0, adFile);
        if (lines.length > 0) {
            // Every 8090 in the lines becomes the server's port.
            Files.writeString(adFile, String.join("\n", lines).replace("8090", "" + server.port()));
        }
        // A system property, so it stays set for later tests in the same JVM until it is replaced.
        System.setProperty("nordelin.ad.server", "http://localhost:" + server.port() + "/list");
        return server;
    }

    static String[] shippedAds() throws IOException {
        // Relative to the working directory, so this only works from the directory that holds
        // stubs/.
        return Files.readAllLines(Paths.get("stubs/ads.tsv")).toArray(new String[0]);
    }
}
