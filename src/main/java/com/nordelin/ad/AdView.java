package com.nordelin.ad;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The banner ad view. It asks the ad server for the tab-separated ad list, plays the first ad's
 * movie in its VideoView and sends the movie's start and end tracking.
 */
public class AdView extends RelativeLayout {

    Context context;

    String appId;

    String udid;

    String carrier;

    boolean isBanner;

    AdListener listener;

    final Object lock = new Object();

    final Handler handler = new Handler();

    /**
     * Written by stop(); volatile so that a read on another thread sees the write.
     */
    volatile boolean stopped = false;

    boolean failed = false;

    boolean responseOk = false;

    /**
     * The parsed ads of the last response. Tracking reads the entry at currentIndex and is skipped
     * while the list is empty.
     */
    ArrayList<HashMap> ads = new ArrayList<HashMap>();

    HashMap currentAd;

    int currentIndex = 0;

    int campaignType;

    String movieUrl;

    VideoView videoView;

    final Runnable adRequestRetry = new AdViewRunner(this);

    /**
     * Posted on handler to send the start tracking again later; stop() removes it together with
     * the other two retries.
     */
    final Runnable startTrackingRetry = new Runnable() {
        @Override
        public void run() {
            sendTracking("startPath", "start");
        }
    };

    final Runnable endTrackingRetry = new Runnable() {
        @Override
        public void run() {
            sendTracking("endPath", "end");
        }
    };

    public AdView(Context context, String appId, boolean isBanner) {
        super(context);
        this.context = context;
        this.appId = appId;
        this.isBanner = isBanner;
        // Sent as ty in every URL. It may be null, which String.format writes as "null", as the
        // tests show.
        udid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Only ever sent through Uri.encode; an empty name gives "cr=" with nothing after it.
        carrier = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();

        videoView = new VideoView(context);
        // The loaded movie plays as soon as it is prepared, and its start is tracked then.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                sendTracking("startPath", "start");
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                sendTracking("endPath", "end");
            }
        });
        addView(videoView);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void adStart() {
        refreshAd();
    }

    /**
     * Requests the ad list. The server's address is the system property nordelin.ad.server.
     */
    void refreshAd() {
        // Once stop() has run, nothing more is requested.
        if (!stopped) {
            String url = String.format("%s?s=%s&ty=%s&dt=%s&dv=%s&cr=%s",
                    System.getProperty("nordelin.ad.server", "http://ads.example/list"),
                    appId, udid, "Android", Build.VERSION.RELEASE, Uri.encode(carrier));
            new AdResponseTask(this).execute(new String[] { url });
        }
    }

    /**
     * Sends the current ad's tracking for the movie shown: the path under pathKey, and tag
     * ("start" or "end") picks the retry when offline. Nothing is sent once a later response has
     * left no ads.
     */
    private void sendTracking(String pathKey, String tag) {
        if (ads.isEmpty()) {
            return;
        }
        // Precondition: currentIndex lies within ads.
        HashMap ad = ads.get(currentIndex);
        String url = String.format(
                "%s%s?t=%s&s=%s&ty=%s&c=%s&a=%s&dt=%s&dv=%s&cr=%s",
                Uri.decode((String) ad.get("endUrl")), ad.get(pathKey),
                ad.get("transactionId"), appId, udid, ad.get("campaignId"),
                ad.get(isBanner ? "bannerId" : "squareId"), "Android",
                Build.VERSION.RELEASE, Uri.encode(carrier));
        new AdTrackingTask(this).execute(new String[] { url, tag });
    }

    public void stop() {
        // Set first so that no new request follows; then pending retries are dropped and the movie
        // ends.
        stopped = true;
        handler.removeCallbacks(adRequestRetry);
        handler.removeCallbacks(startTrackingRetry);
        handler.removeCallbacks(endTrackingRetry);
        videoView.stopPlayback();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A listener may never have been set.
        if (listener != null) {
            listener.detachedFromWindow(this);
        }
    }

    /**
     * Uses the ad page's check, so both use one definition of online.
     */
    static boolean isNetworkAvailable(Context context) {
        return AdActivity.isNetworkConnected(context);
    }

    static void setFailed(AdView view, boolean failed) {
        view.failed = failed;
    }

    /** A view that is not a banner shows the square movie. */
    static boolean isSquareMode(AdView view) {
        return !view.isBanner;
    }

    /** The banner's movie pauses while the video ad page is open. */
    static void onAdActivityOpened(AdView view) {
        view.videoView.pause();
    }
}
