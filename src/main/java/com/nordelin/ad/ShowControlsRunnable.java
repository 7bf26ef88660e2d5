/*
 * Run directly by VideoCompletionListener and posted by VideoTouchListener, which pairs it with
 * the delayed HideControlsRunnable.
 */
package com.nordelin.ad;

import android.view.View;

/**
 * Shows the ad page's play button.
 */
final class ShowControlsRunnable implements Runnable {

    private AdActivity activity;

    ShowControlsRunnable(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.playButton.setVisibility(View.VISIBLE);
    }
}
