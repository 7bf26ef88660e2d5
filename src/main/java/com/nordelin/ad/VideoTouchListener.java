package com.nordelin.ad;

import android.view.MotionEvent;
import android.view.View;

/**
 * A tap on the movie shows the controls and hides them again three seconds later.
 */
final class VideoTouchListener implements View.OnTouchListener {

    private AdActivity activity;

    VideoTouchListener(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Dropping the pending hide first makes each tap restart the three-second window
            // instead of hiding early.
            activity.handler.removeCallbacks(activity.hideControlsTask);
            activity.handler.post(activity.showControlsTask);
            activity.handler.postDelayed(activity.hideControlsTask, 3000);
        }
        return true;
    }
}
