package com.nordelin.ad;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Background request to one of the ad page's tracking URLs. The params are the URL, then the
 * event's label. Nothing is sent when offline, and a failed request is dropped.
 */
final class TrackingEventTask extends AsyncTask {

    private AdActivity activity;

    TrackingEventTask(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Checked on the background thread. When offline the URL is dropped and nothing retries it
        // here.
        if (AdActivity.isNetworkConnected(activity)) {
            HttpClient httpclient = new DefaultHttpClient();
            // Ten-second socket and connect timeouts bound how long the background thread waits.
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
            try {
                // The response is never read; sending the GET is all that counts. An IOException
                // drops the event.
                httpclient.execute(new HttpGet((String) params[0]));
            } catch (IOException e) {
            }
        }
        return null;
    }
}
