/*
 * On finger up, sets the page's fullScreen flag, asks for landscape orientation and stretches the
 * VideoView to fill its parent RelativeLayout, so the movie covers the turned screen.
 */
package com.nordelin.ad;

import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * On finger up, turns the page landscape with the movie filling the screen; the back key undoes it.
 */
final class FullScreenButtonTouchListener implements View.OnTouchListener {

    private AdActivity activity;

    FullScreenButtonTouchListener(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The flag goes first; AdActivityTest shows a back key pressed afterwards returns the
            // page to portrait and leaves it open.
            activity.fullScreen = true;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            activity.videoView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Returning true consumes every touch, so the up event still reaches this listener.
        return true;
    }
}
