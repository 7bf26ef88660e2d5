/*
 * Sends a single tracking GET in the background and, on status 200, tells the AdView's listener
 * that the ad loaded. params[0] is the URL, and params[1] selects which retry runnable is
 * scheduled when the device is offline. It shares adView.lock with AdResponseTask, so tracking and
 * ad requests run one at a time.
 */
package com.nordelin.ad;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

final class AdTrackingTask extends AsyncTask {

    private AdView adView;

    AdTrackingTask(AdView view) {
        adView = view;
    }

    /**
     * Returns null in every case. When offline, a retry is scheduled after 10 seconds; a non-200
     * status or an I/O error is dropped with no retry and no listener call.
     */
    private String requestTracking(String... params) {

        if (!adView.stopped) {
            synchronized (adView.lock) {
                if (!AdView.isNetworkAvailable(adView.context)) {
                    // No connection: retry the matching tracking call later
                    if (params[1] == "start") {
                        adView.handler.postDelayed(adView.startTrackingRetry,
                                10000L);
                    } else {
                        adView.handler.postDelayed(adView.endTrackingRetry,
                                10000L);
                    }
                } else {
                    HttpClient httpclient = new DefaultHttpClient();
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
                        if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                            if (adView.listener != null) {
                                adView.listener.adLoadSucceeded(null);
                            }
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return requestTracking((String[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
    }

}
