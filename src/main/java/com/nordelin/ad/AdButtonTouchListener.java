package com.nordelin.ad;

/**
 * The ad page's lower install button: it opens the click URL as the upper one does.
 */
final class AdButtonTouchListener extends ClickThroughTouchListener {

    /**
     * Uses the parent's finger-up handling unchanged; only the button it is attached to differs.
     */
    AdButtonTouchListener(AdActivity activity) {
        super(activity);
    }
}
