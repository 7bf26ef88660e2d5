package com.nordelin.ad;

import android.media.MediaPlayer;
import android.view.View;

/**
 * A movie that can't play only hides the progress bar; returning true keeps the system's error
 * dialog away.
 */
final class VideoErrorListener implements MediaPlayer.OnErrorListener {

    private AdActivity activity;

    VideoErrorListener(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // The movie won't prepare after this, so the bar is removed here instead of in onPrepared.
        activity.progressBar.setVisibility(View.GONE);
        return true;
    }
}
