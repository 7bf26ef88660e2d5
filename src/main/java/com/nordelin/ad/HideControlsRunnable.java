package com.nordelin.ad;

import android.view.View;

/**
 * Hides the ad page's play button again; it keeps its layout space.
 */
final class HideControlsRunnable implements Runnable {

    private AdActivity activity;

    HideControlsRunnable(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // INVISIBLE rather than GONE, so the other views don't move when the button hides.
        activity.playButton.setVisibility(View.INVISIBLE);
    }
}
