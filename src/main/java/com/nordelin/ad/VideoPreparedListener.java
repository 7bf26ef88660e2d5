package com.nordelin.ad;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Once the movie is ready to play, the progress bar goes and the start tracking is sent.
 */
final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    private AdActivity activity;

    VideoPreparedListener(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // Playback is not started here; the delayed start and the play button do that.
        activity.progressBar.setVisibility(View.GONE);
        activity.sendStartTracking();
    }
}
