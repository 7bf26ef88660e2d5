package com.nordelin.ad;

import android.media.MediaPlayer;

/**
 * Marks the movie completed, sends the end tracking and shows the play button to play it again.
 */
final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    private AdActivity activity;

    VideoCompletionListener(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Set before tracking so that the next tap on the play button rewinds.
        activity.completed = true;
        activity.sendEndTracking();
        // The pending hide is cancelled first, so the play button stays up until it is tapped.
        activity.handler.removeCallbacks(activity.hideControlsTask);
        activity.showControlsTask.run();
    }
}
