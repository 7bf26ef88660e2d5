/*
 * Fetches an ad list over HTTP on a background thread, turns it into ad maps on the AdView, then
 * handles taps on the ad's video. doInBackground runs fetchAdResponse, whose result (the body, the
 * marker "fail", or null) reaches parseAdResponse through onPostExecute on the UI thread. Parsing
 * fills adView.ads with one HashMap per accepted tab-separated line, points the video at the first
 * ad's banner or square movie and registers this task as the video's touch listener. A touch
 * release then either opens AdActivity with the current ad or opens a click URL in the browser,
 * depending on campaign type. All shared state lives in fields of the AdView.
 */
package com.nordelin.ad;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * One instance is both the request task and the touch listener of the video it configures, reading
 * and writing the AdView it was given.
 */
final class AdResponseTask extends AsyncTask implements View.OnTouchListener {

    private AdView adView;

    AdResponseTask(AdView view) {
        adView = view;
    }

    /**
     * Performs a GET on params[0] and returns the body on status 200, "fail" on any other status
     * or an I/O error, and null when the view is stopped or no network is available. Only the
     * offline and I/O-error paths schedule adRequestRetry after 10 seconds; a non-200 status
     * returns "fail" without a retry.
     */
    private String fetchAdResponse(String... params) {
        String responseString = null;
        // Set to 1 by every failing path inside the network branch; the offline path leaves it 0,
        // so the result stays null and parsing changes nothing.
        int failed = 0;
        if (!adView.stopped) {
            // Holding adView.lock for the whole request serializes it with AdTrackingTask, which
            // takes the same lock, so one waits while the other's call is in flight.
            synchronized (adView.lock) {
                if (!AdView.isNetworkAvailable(adView.context)) {
                    adView.handler.postDelayed(adView.adRequestRetry,
                            10000L);
                } else {
                    HttpClient httpclient = new DefaultHttpClient();
                    // Read and connect timeouts are both 10000 ms, so a stalled server ends in an
                    // IOException instead of blocking the task indefinitely.
                    HttpConnectionParams.setSoTimeout(
                            httpclient.getParams(),
                            10000);
                    HttpConnectionParams.setConnectionTimeout(
                            httpclient.getParams(),
                            10000);
                    try {
                        HttpResponse response = httpclient.execute(new HttpGet(
                                params[0]));
                        StatusLine statusLine = response.getStatusLine();
                        switch (statusLine.getStatusCode()) {
                            case HttpStatus.SC_OK:
                                responseString = EntityUtils
                                        .toString(response.getEntity());
                                // Written here on the background thread and read by
                                // parseAdResponse on the UI thread; the body is parsed only while
                                // this is true.
                                adView.responseOk = true;
                                break;
                            // A 404 is handled exactly like any other non-200 status: "fail" and
                            // no retry.
                            case HttpStatus.SC_NOT_FOUND:
                                adView.responseOk = false;
                                failed = 1;
                                break;
                            default:
                                adView.responseOk = false;
                                failed = 1;
                                break;
                        }
                    } catch (IOException e) {
                        adView.responseOk = false;
                        // Unlike a bad status, a transport failure both reports "fail" and
                        // schedules a retry 10 seconds later.
                        adView.handler.postDelayed(adView.adRequestRetry,
                                10000L);
                        failed = 1;
                    }
                }
                if (failed != 0) {
                    responseString = "fail";
                }
            }
        }
        return responseString;
    }

    /**
     * The identity test against "fail" matches because fetchAdResponse returns that same literal
     * and Java interns identical string literals. A failure hides the view and notifies the
     * listener. A null result (stopped or offline) passes both branches and leaves everything as
     * it was.
     */
    private void parseAdResponse(String result) {
        if (result == "fail") {
            AdView.setFailed(adView, true);
            adView.setVisibility(View.GONE);
            if (adView.listener != null) {
                adView.listener.failedToReceiveAd(null);
            }
        } else if (result != null && adView.responseOk) {

            // One ad per line, fields separated by tabs
            String lines[] = result.split("\n");
            // The previous list is replaced, not appended to, so each successful fetch starts a
            // fresh set of ads.
            adView.ads = new ArrayList();
            int i = 0;
            while (true) {
                if (i >= lines.length) {
                    break;
                }
                String columns[] = lines[i].split("\t");
                // Lines with fewer than three fields, including blank lines, are skipped, as are
                // lines whose third field is not an integer.
                if (columns.length < 3) {
                    i++;
                    continue;
                }
                int campaignType;
                try {
                    campaignType = Integer.parseInt(columns[2]);
                } catch (NumberFormatException e) {
                    i++;
                    continue;
                }
                // This guards every column index read below: type 1 reads up to index 12, type 2
                // up to 14, types 3 and 4 up to 19. Since split drops trailing empty fields, a
                // line ending in empty columns can fall short; for example, a type 3 line of 20
                // fields whose last is empty splits into 19 and is dropped.
                if (columns.length < requiredColumns(campaignType)) {
                    i++;
                    continue;
                }
                // After the loop this holds the type of the last accepted line, not of the first
                // ad.
                adView.campaignType = campaignType;
                adView.currentAd = new HashMap();
                // In square mode only types 2 and 4 fill the map; any other type, including 1 and
                // 3, leaves an empty map that is still added to the list. Outside square mode,
                // types 1 to 4 are filled, and unknown types, which need only 3 columns, also
                // yield an empty map.
                if (AdView.isSquareMode(adView)) {
                    if (adView.campaignType == 2) {
                        String adUrl = columns[6];
                        String adMoviePath = columns[10];
                        String bannerPostfix = columns[12];
                        String squarePostfix = columns[14];
                        adView.currentAd.put("transactionId",
                                columns[0]);
                        adView.currentAd.put("campaignId",
                                columns[1]);
                        adView.currentAd.put("campaignType",
                                columns[2]);
                        adView.currentAd.put("title",
                                columns[3]);
                        adView.currentAd.put("description",
                                columns[4]);
                        adView.currentAd.put("clientname",
                                columns[5]);
                        adView.currentAd.put("endUrl", adUrl);
                        adView.currentAd.put("clickPath",
                                columns[7]);
                        adView.currentAd.put("startPath",
                                columns[8]);
                        adView.currentAd.put("endPath",
                                columns[9]);
                        adView.currentAd.put("cdnUrl", "cdnUrl");
                        adView.currentAd.put("bannerId",
                                columns[11]);
                        // Each movie URL is the shared movie path from column 10 followed by a
                        // per-format suffix: banner from column 12, square from 14, full from 16.
                        adView.currentAd.put("bannerMovieUrl", (adMoviePath + bannerPostfix));
                        adView.currentAd.put("squareId", columns[13]);
                        adView.currentAd.put("squareMovieUrl",
                                (adMoviePath + squarePostfix));
                    } else if (adView.campaignType == 4) {
                        String adUrl = columns[6];
                        String adMoviePath = columns[10];
                        String bannerPostfix = columns[12];
                        String squarePostfix = columns[14];
                        String fullPostfix = columns[16];
                        adView.currentAd.put("transactionId",
                                columns[0]);
                        adView.currentAd.put("campaignId",
                                columns[1]);
                        adView.currentAd.put("campaignType",
                                columns[2]);
                        adView.currentAd.put("title",
                                columns[3]);
                        adView.currentAd.put("description",
                                columns[4]);
                        adView.currentAd.put("clientname",
                                columns[5]);
                        adView.currentAd.put("endUrl", adUrl);
                        adView.currentAd.put("clickPath",
                                columns[7]);
                        adView.currentAd.put("startPath",
                                columns[8]);
                        adView.currentAd.put("endPath",
                                columns[9]);
                        adView.currentAd.put("cdnUrl", "cdnUrl");
                        adView.currentAd.put("bannerId",
                                columns[11]);
                        adView.currentAd.put("bannerMovieUrl", (adMoviePath + bannerPostfix));
                        adView.currentAd.put("squareId",
                                columns[13]);
                        adView.currentAd.put("squareMovieUrl",
                                (adMoviePath + squarePostfix));
                        adView.currentAd.put("fullId", columns[15]);
                        adView.currentAd.put("fullMovieUrl", (adMoviePath + fullPostfix));

                        // The icon URL is stored only when column 18 has more than one character;
                        // buttonText is taken from column 19 even when it is empty.
                        if (columns[18] != null && columns[18].length() > 1) {
                            adView.currentAd.put("iconUrl", (adMoviePath + columns[18]));
                        }
                        if (columns[19] != null) {
                            adView.currentAd.put("buttonText", columns[19]);
                        }

                    }
                } else if (adView.campaignType == 1) {
                    // Type 1 carries banner fields only, so its map has no square or full entries.
                    String adUrl = columns[6];
                    String adMoviePath = columns[10];
                    String bannerPostfix = columns[12];
                    adView.currentAd.put("transactionId",
                            columns[0]);
                    adView.currentAd.put("campaignId", columns[1]);
                    adView.currentAd.put("campaignType",
                            columns[2]);
                    adView.currentAd.put("title", columns[3]);
                    adView.currentAd.put("description", columns[4]);
                    adView.currentAd.put("clientname", columns[5]);
                    adView.currentAd.put("endUrl", adUrl);
                    adView.currentAd.put("clickPath", columns[7]);
                    adView.currentAd.put("startPath",
                            columns[8]);
                    adView.currentAd.put("endPath", columns[9]);
                    adView.currentAd.put("cdnUrl", "cdnUrl");
                    adView.currentAd.put("bannerId", columns[11]);
                    adView.currentAd.put("bannerMovieUrl", (adMoviePath + bannerPostfix));
                } else if (adView.campaignType == 2) {
                    // Type 2 adds the square id and square movie to the banner fields.
                    String adUrl = columns[6];
                    String adMoviePath = columns[10];
                    String bannerPostfix = columns[12];
                    String squarePostfix = columns[14];
                    adView.currentAd.put("transactionId",
                            columns[0]);
                    adView.currentAd.put("campaignId", columns[1]);
                    adView.currentAd.put("campaignType",
                            columns[2]);
                    adView.currentAd.put("title", columns[3]);
                    adView.currentAd.put("description", columns[4]);
                    adView.currentAd.put("clientname", columns[5]);
                    adView.currentAd.put("endUrl", adUrl);
                    adView.currentAd.put("clickPath", columns[7]);
                    adView.currentAd.put("startPath",
                            columns[8]);
                    adView.currentAd.put("endPath", columns[9]);
                    adView.currentAd.put("cdnUrl", "cdnUrl");
                    adView.currentAd.put("bannerId", columns[11]);
                    adView.currentAd.put("bannerMovieUrl", (adMoviePath + bannerPostfix));
                    adView.currentAd.put("squareId", columns[13]);
                    adView.currentAd.put("squareMovieUrl",
                            (adMoviePath + squarePostfix));
                } else if (adView.campaignType == 3) {
                    // Type 3 adds full-format, icon and button fields but no square entries.
                    String adUrl = columns[6];
                    String adMoviePath = columns[10];
                    String bannerPostfix = columns[12];
                    String fullPostfix = columns[16];
                    adView.currentAd.put("transactionId",
                            columns[0]);
                    adView.currentAd.put("campaignId", columns[1]);
                    adView.currentAd.put("campaignType",
                            columns[2]);
                    adView.currentAd.put("title", columns[3]);
                    adView.currentAd.put("description", columns[4]);
                    adView.currentAd.put("clientname", columns[5]);
                    adView.currentAd.put("endUrl", adUrl);
                    adView.currentAd.put("clickPath", columns[7]);
                    adView.currentAd.put("startPath",
                            columns[8]);
                    adView.currentAd.put("endPath", columns[9]);
                    adView.currentAd.put("cdnUrl", "cdnUrl");
                    adView.currentAd.put("bannerId", columns[11]);
                    adView.currentAd.put("bannerMovieUrl",
                            (adMoviePath + bannerPostfix));
                    adView.currentAd.put("fullId", columns[15]);
                    adView.currentAd.put("fullMovieUrl", (adMoviePath + fullPostfix));

                    if (columns[18] != null && columns[18].length() > 1) {
                        adView.currentAd.put("iconUrl", (adMoviePath + columns[18]));
                    }
                    if (columns[19] != null) {
                        adView.currentAd.put("buttonText", columns[19]);
                    }

                } else if (adView.campaignType == 4) {
                    // Type 4 combines banner, square and full fields with the icon and button.
                    String adUrl = columns[6];
                    String adMoviePath = columns[10];
                    String bannerPostfix = columns[12];
                    String squarePostfix = columns[14];
                    String fullPostfix = columns[16];
                    adView.currentAd.put("transactionId",
                            columns[0]);
                    adView.currentAd.put("campaignId", columns[1]);
                    adView.currentAd.put("campaignType",
                            columns[2]);
                    adView.currentAd.put("title", columns[3]);
                    adView.currentAd.put("description", columns[4]);
                    adView.currentAd.put("clientname", columns[5]);
                    adView.currentAd.put("endUrl", adUrl);
                    adView.currentAd.put("clickPath", columns[7]);
                    adView.currentAd.put("startPath",
                            columns[8]);
                    adView.currentAd.put("endPath", columns[9]);
                    adView.currentAd.put("cdnUrl", "cdnUrl");
                    adView.currentAd.put("bannerId", columns[11]);
                    adView.currentAd.put("bannerMovieUrl",
                            (adMoviePath + bannerPostfix));
                    adView.currentAd.put("squareId", columns[13]);
                    adView.currentAd.put("squareMovieUrl",
                            (adMoviePath + squarePostfix));
                    adView.currentAd.put("fullId", columns[15]);
                    adView.currentAd.put("fullMovieUrl", (adMoviePath + fullPostfix));
                    if (columns[18] != null && columns[18].length() > 1) {
                        adView.currentAd.put("iconUrl", (adMoviePath + columns[18]));
                    }
                    if (columns[19] != null) {
                        adView.currentAd.put("buttonText", columns[19]);
                    }

                }
                if (adView.currentAd != null) {
                    adView.ads.add(adView.currentAd);
                } else {
                    if (adView.listener != null) {
                        adView.listener.failedToReceiveAd(null);
                    }
                }
                i++;
            }
            // The video always starts with the first ad in the list. A non-banner view uses
            // squareMovieUrl, so when ad 0 lacks that key (a type 1 or 3 ad, or an empty map),
            // concatenating with "" produces the text "null" as the URL.
            if (adView.ads.size() > 0) {
                if (!adView.isBanner) {
                    adView.movieUrl = "" + adView.ads.get(0).get("squareMovieUrl");
                } else {
                    adView.movieUrl = "" + adView.ads.get(0).get("bannerMovieUrl");
                }

                adView.videoView.setVideoURI(Uri.parse(adView.movieUrl));
                // The touch listener is attached only while at least one ad exists, because the
                // handler indexes into the ad list.
                adView.videoView.setOnTouchListener(this);
            } else {
                // With no accepted ads the previous listener is removed, so taps cannot reach an
                // ad list that is now empty.
                adView.videoView.setOnTouchListener(null);
            }
        }
    }

    /**
     * Minimum field count per campaign type, one more than the highest column index its branch
     * reads; unknown types need only the 3 columns used to read the type itself.
     */
    private static int requiredColumns(int campaignType) {
        switch (campaignType) {
            case 1:
                return 13;
            case 2:
                return 15;
            case 3:
            case 4:
                return 20;
            default:
                return 3;
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // params[0] is the ad request URL; the returned string goes unchanged to onPostExecute.
        return fetchAdResponse((String[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        parseAdResponse((String) result);
    }

    /**
     * Acts only on ACTION_UP and returns true for every event, so the video consumes all touches.
     * The ad at adView.currentIndex decides the action: map values "1" and "2" open the browser,
     * and any other value opens AdActivity.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                // The type is compared as the raw column text, so a field "01", which parses as
                // type 1 during parsing, still takes the AdActivity path here.
                if (!"1".equals(adView.ads.get(adView.currentIndex).get("campaignType")) && !"2".equals(adView.ads.get(adView.currentIndex).get("campaignType"))) {

                    try {
                        // AdActivity receives the app id, device id, carrier and the whole ad map.
                        // onAdActivityOpened is reached only if startActivity did not throw, and a
                        // missing activity is ignored without notice.
                        Intent i = new Intent(adView.context,
                                AdActivity.class);
                        i.setAction(Intent.ACTION_VIEW);
                        i.putExtra("appId", adView.appId);
                        i.putExtra("udid", adView.udid);
                        i.putExtra("carrier", adView.carrier);
                        i.putExtra("arrayList",
                                adView.ads.get(adView.currentIndex));
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        adView.context.startActivity(i);
                        AdView.onAdActivityOpened(adView);
                    } catch (ActivityNotFoundException e) {
                    }


                } else {

                    // Banner and square campaigns open the click URL in the browser
                    String endUrl = null;
                    try {
                        // endUrl is percent-decoded before use; UTF-8 is a charset every Java
                        // platform must support, so this catch does not run in practice.
                        endUrl = URLDecoder.decode((String) adView.ads.get(adView.currentIndex).get("endUrl"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    // The click URL is the end URL followed by the click path, with query
                    // parameters for the transaction, app, device id, campaign, banner, platform,
                    // OS release and the encoded carrier.
                    Uri uriUrl = Uri.parse(String.format(
                            "%s%s?t=%s&s=%s&ty=%s&c=%s&a=%s&dt=%s&dv=%s&cr=%s&rd=true",
                            endUrl,
                            adView.ads.get(adView.currentIndex).get("clickPath"),
                            adView.ads.get(adView.currentIndex).get("transactionId"),
                            adView.appId, adView.udid,
                            adView.ads.get(adView.currentIndex).get("campaignId"),
                            adView.ads.get(adView.currentIndex).get("bannerId"),
                            "Android",
                            Build.VERSION.RELEASE,
                            Uri.encode(adView.carrier)));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                    adView.context.startActivity(intent);

                }
                break;
            }
            default:
                break;
        }
        return true;
    }
}
