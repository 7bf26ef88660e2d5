package com.nordelin.ad;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * On finger up, opens the ad's click URL in the browser: the decoded end URL, the click path and
 * the query that a tap on the banner sends.
 */
class ClickThroughTouchListener implements View.OnTouchListener {

    private AdActivity activity;

    ClickThroughTouchListener(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            String endUrl = null;
            try {
                // UTF-8 is always supported, so the catch does not run.
                endUrl = URLDecoder.decode((String) activity.adData.get("endUrl"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            Uri uriUrl = Uri.parse(String.format(
                    "%s%s?t=%s&s=%s&ty=%s&c=%s&a=%s&dt=%s&dv=%s&cr=%s&rd=true",
                    endUrl, activity.adData.get("clickPath"),
                    activity.adData.get("transactionId"), activity.appId, activity.udid,
                    activity.adData.get("campaignId"), activity.adData.get("bannerId"),
                    "Android", Build.VERSION.RELEASE, Uri.encode(activity.carrier)));
            // ACTION_VIEW on an http URL lets the system pick the browser.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uriUrl));
        }
        return true;
    }
}
