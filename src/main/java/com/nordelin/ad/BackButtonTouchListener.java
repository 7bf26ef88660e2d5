package com.nordelin.ad;

import android.view.MotionEvent;
import android.view.View;

/**
 * On finger up, leaves the ad page as the back key does, with no animation.
 */
final class BackButtonTouchListener implements View.OnTouchListener {

    private AdActivity activity;

    BackButtonTouchListener(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Acts only on finger up.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.finish();
            // Follows finish() to replace the closing animation with none.
            activity.overridePendingTransition(0, 0);
        }
        // Consuming the down event too is what makes the up event reach this listener.
        return true;
    }
}
