package com.nordelin.ad;

/**
 * Starts the ad page's movie; onCreate posts it one second after the page is built.
 */
final class DelayedVideoStart implements Runnable {

    private AdActivity activity;

    DelayedVideoStart(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Starts from the current position; it neither seeks nor looks at the completed flag.
        activity.videoView.start();
    }
}
