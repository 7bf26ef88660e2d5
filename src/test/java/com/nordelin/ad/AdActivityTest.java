/*
 * Drives the video ad page end to end: each test starts a local ad server with the shipped ad
 * list, lets the game activity's banner load it, picks the second ad and taps the banner, then
 * builds AdActivity from the intent that tap started. The tests then read the page's views and its
 * VideoView shadow, fire the media callbacks by hand and wait until the matching tracking requests
 * reach the server.
 */
package com.nordelin.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import adserver.AdServer;

import java.util.List;
import java.util.stream.Collectors;

import jp.talveria.unityplugin.admob.AdBannerController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The video ad page, opened by a tap on the banner's type 4 ad from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

    private AdServer server;

    private AdActivity page;

    @Before
    public void openThePageFromTheBanner() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        server = Host.startAdServer(Host.shippedAds());
        Host.online(game, true);
        AdBannerController.tryCreateBanner(game);
        AdView banner = (AdView) game.findViewById(AdViewTest.BANNER_ID);
        // Waiting for movieUrl ensures the ad list is parsed before the index is changed.
        Host.idleUntil(() -> banner.movieUrl != null);
        // Index 1 is the shipped list's type 4 ad, whose tap opens this page rather than the
        // browser, as AdViewTest shows.
        banner.currentIndex = 1;
        Host.tap(banner.videoView);
        page = Robolectric.buildActivity(AdActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
    }

    @After
    public void stopServer() {
        // Each test starts its own server, so it is stopped after each one.
        server.stop();
    }

    /**
     * Collects every TextView in the page's window, buttons included, since Button extends
     * TextView.
     */
    private List<TextView> texts() {
        return Host.views(page.getWindow().getDecorView()).stream()
                .filter(view -> view instanceof TextView).map(view -> (TextView) view)
                .collect(Collectors.toList());
    }

    /**
     * Throws NoSuchElementException when no view shows exactly this text.
     */
    private View button(String text) {
        return texts().stream().filter(view -> view.getText().toString().equals(text))
                .findFirst().get();
    }

    @Test
    public void showsTheAdAndLoadsItsFullMovie() {
        List<String> shown = texts().stream().map(view -> view.getText().toString())
                .collect(Collectors.toList());
        assertTrue(shown.containsAll(List.of("Sample Puzzle", "Sample Studio",
                "Match three gems and climb the ranking!", "Install now!")));
        // The movie URL points at the local server, the shipped list's port 8090 having been
        // replaced by its own.
        assertEquals("http://localhost:" + server.port() + "/m/puzzle_f.mp4",
                shadowOf(page.videoView).getVideoURIString());
    }

    @Test
    public void tracksTheMoviesStartAndEnd() throws Exception {
        // The callbacks are called directly: prepared hides the progress bar and sends the start
        // tracking with this ad's transaction id T1002.
        shadowOf(page.videoView).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, page.progressBar.getVisibility());
        Host.idleUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("/start?t=T1002&")));

        // Completion shows the play button again and sends the end tracking.
        shadowOf(page.videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, page.playButton.getVisibility());
        Host.idleUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("/end?t=T1002&")));
    }

    @Test
    public void controlsPlayPauseTurnFullScreenAndClose() {
        // The first tap starts the movie and the second pauses it, through
        // PlayButtonTouchListener.
        Host.tap(page.playButton);
        assertTrue(page.videoView.isPlaying());
        Host.tap(page.playButton);
        assertFalse(page.videoView.isPlaying());

        // The button with this label turns the page landscape; the back key then returns it to
        // portrait without finishing the page.
        Host.tap(button("\u5168\u753b\u9762\u8868\u793a"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertFalse(page.isFinishing());

        // The button with this label finishes the page, as BackButtonTouchListener does.
        Host.tap(button("< \u30a2\u30d7\u30ea\u306b\u623b\u308b"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void installButtonsOpenTheClickUrlInTheBrowser() {
        // Every Button with this text is tapped in turn; the Button check skips any plain TextView
        // with the same text.
        for (TextView install : texts()) {
            if (install instanceof Button && install.getText().toString().equals("Install now!")) {
                Host.tap(install);
                // getNextStartedActivity removes the intent it returns, so each tap's intent is
                // read on its own.
                Intent browser = shadowOf(page).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, browser.getAction());
                // ClickThroughTouchListener builds this from the decoded end URL, the click path
                // and the query, which ends with rd=true.
                assertTrue(browser.getDataString().startsWith(
                        "http://localhost:" + server.port() + "/click?t=T1002&s=YOUR_NORDELIN_AD_ID&"));
                assertTrue(browser.getDataString().endsWith("&rd=true"));
            }
        }
    }
}
