package com.nordelin.ad;

import android.view.MotionEvent;
import android.view.View;

/**
 * On finger up, pauses a playing movie, else plays it, from the start once it has completed.
 */
final class PlayButtonTouchListener implements View.OnTouchListener {

    private AdActivity activity;

    PlayButtonTouchListener(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (activity.videoView.isPlaying()) {
                activity.videoView.pause();
            } else {
                // After completion the movie is rewound to 0 before it starts. The flag is cleared
                // so that a later resume doesn't rewind.
                if (activity.completed) {
                    activity.completed = false;
                    activity.videoView.seekTo(0);
                }
                activity.videoView.start();
            }
        }
        return true;
    }
}
