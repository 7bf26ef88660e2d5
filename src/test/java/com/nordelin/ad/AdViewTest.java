/*
 * Tests the banner through AdBannerController.tryCreateBanner, the call the game makes, each time
 * against a local ad server fed the shipped ad list or lines built by the test. They cover the
 * first request and the movie shown, the fallback when the list fails, where a tap leads for each
 * ad type, start and end tracking, the offline retry, a later list with no ads, and which lines
 * parsing keeps. Each test starts a server, and the After method stops it.
 */
package com.nordelin.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;

import adserver.AdServer;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import jp.talveria.unityplugin.admob.AdBannerController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The banner ad jobs, through AdBannerController as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    /** AdBannerController's bannerViewId. */
    static final int BANNER_ID = 1713033990;

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private AdServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private AdView showBanner(String... lines) throws Exception {
        server = Host.startAdServer(lines);
        Host.online(activity, true);
        AdBannerController.tryCreateBanner(activity);
        // The banner is found by the id AdBannerController gives it, which banners() also counts.
        return (AdView) activity.findViewById(BANNER_ID);
    }

    /**
     * Counts views with the banner id anywhere in the window, so a second tryCreateBanner can be
     * shown to add none.
     */
    private long banners() {
        return Host.views(activity.getWindow().getDecorView()).stream()
                .filter(view -> view.getId() == BANNER_ID).count();
    }

    @Test
    public void showsOneBannerPlayingTheFirstAdsSquareMovie() throws Exception {
        AdView banner = showBanner(Host.shippedAds());
        Host.idleUntil(() -> banner.movieUrl != null);

        // The first request asks for the list, with the app id as s.
        assertTrue(server.requests.get(0).startsWith("/list?s=YOUR_NORDELIN_AD_ID&ty="));
        // The banner shows the first ad's square movie from the local server.
        assertEquals("http://localhost:" + server.port() + "/m/racer_s.mp4",
                shadowOf(banner.videoView).getVideoURIString());
        AdBannerController.tryCreateBanner(activity);
        assertEquals(1, banners());
    }

    @Test
    public void fallsBackToAnAdMobBannerWhenTheListFails() throws Exception {
        AdView failed = showBanner();
        // The failed AdView leaves the layout; the wait ends once it has no parent.
        Host.idleUntil(() -> failed.getParent() == null);

        View fallback = activity.findViewById(BANNER_ID);
        // The same id now belongs to the library's ad view, and its ColorDrawable background is
        // the sign this test takes for a requested ad.
        assertTrue(fallback instanceof com.google.ads.AdView);
        assertTrue("an ad is requested", fallback.getBackground() instanceof ColorDrawable);
        AdBannerController.tryCreateBanner(activity);
        assertEquals(1, banners());
    }

    @Test
    public void tapOpensTheBrowserForType2AndTheAdPageForType4() throws Exception {
        AdView banner = showBanner(Host.shippedAds());
        Host.idleUntil(() -> banner.movieUrl != null);

        Host.tap(banner.videoView);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Type 2: the tap opens the click URL directly; in this test the udid prints as null and
        // the carrier name as nothing, hence ty=null and cr=.
        assertEquals("http://localhost:" + server.port() + "/click?t=T1001&s=YOUR_NORDELIN_AD_ID"
                + "&ty=null&c=C201&a=B301&dt=Android&dv=" + Build.VERSION.RELEASE + "&cr=&rd=true",
                browser.getDataString());

        // Type 4: the tap starts AdActivity with the app id, udid, carrier and the ad's own map as
        // extras.
        banner.currentIndex = 1;
        Host.tap(banner.videoView);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("YOUR_NORDELIN_AD_ID", page.getStringExtra("appId"));
        assertTrue(page.hasExtra("udid") && page.hasExtra("carrier"));
        assertEquals(banner.ads.get(1), page.getSerializableExtra("arrayList"));
    }

    @Test
    public void tracksTheMoviesStartAndEnd() throws Exception {
        AdView banner = showBanner(Host.shippedAds());
        Host.idleUntil(() -> banner.movieUrl != null);

        // Prepared starts playback, then sends the start tracking with T1001.
        shadowOf(banner.videoView).getOnPreparedListener().onPrepared(null);
        assertTrue(banner.videoView.isPlaying());
        Host.idleUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("/start?t=T1001&")));
        shadowOf(banner.videoView).getOnCompletionListener().onCompletion(null);
        Host.idleUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("/end?t=T1001&")));
    }

    @Test
    public void offlineTheAdRequestIsRetriedInsteadOfSent() throws Exception {
        server = Host.startAdServer(Host.shippedAds());
        Host.online(activity, false);
        AdBannerController.tryCreateBanner(activity);
        AdView banner = (AdView) activity.findViewById(BANNER_ID);
        // Offline, nothing is sent; the retry runnable is posted on the banner's handler instead.
        Host.idleUntil(() -> banner.handler.hasCallbacks(banner.adRequestRetry));
        assertTrue(server.requests.isEmpty());

        Host.online(activity, true);
        // Moving the main looper's clock ahead ten seconds lets the posted retry run, now online.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Host.idleUntil(() -> banner.movieUrl != null);
    }

    @Test
    public void aLaterRequestThatBringsNoAdsLeavesTheShownBannerSafe() throws Exception {
        AdView banner = showBanner(Host.shippedAds());
        Host.idleUntil(() -> banner.movieUrl != null);

        Host.online(activity, false);
        // A request while offline only schedules a retry and keeps the two ads already parsed.
        banner.adStart();
        Host.idleUntil(() -> banner.handler.hasCallbacks(banner.adRequestRetry));
        assertEquals(2, banner.ads.size());

        server.stop();
        // A single line without tabs has too few columns, so this response leaves no ads.
        server = Host.startAdServer("no ads today");
        Host.online(activity, true);
        banner.adStart();
        Host.idleUntil(() -> banner.ads.isEmpty());
        // With no ads, a tap starts nothing and completion sends nothing, as sendTracking returns
        // on an empty list.
        Host.tap(banner.videoView);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(banner.videoView).getOnCompletionListener().onCompletion(null);
    }

    @Test
    public void parseSkipsLinesWithTooFewColumnsOrATypeThatIsNoNumber() throws Exception {
        String[] shipped = Host.shippedAds();
        String type4 = shipped[1];
        // Keeps only the first 19 columns, which parsing rejects as too few.
        String shortType4 = String.join("\t", Arrays.copyOf(type4.split("\t"), 19));
        // The first line's type becomes x; only the third line, the shipped type 2 ad, is kept.
        AdView banner = showBanner(type4.replace("\t4\t", "\tx\t"), shortType4, shipped[0]);
        Host.idleUntil(() -> banner.movieUrl != null);

        assertEquals(1, banner.ads.size());
        assertEquals("T1001", banner.ads.get(0).get("transactionId"));
    }
}
