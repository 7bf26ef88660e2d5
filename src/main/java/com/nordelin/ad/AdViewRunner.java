/*
 * A Runnable that, when run, asks the given AdView to refresh its ad.
 */
package com.nordelin.ad;

final class AdViewRunner implements Runnable {

    private AdView view;

    AdViewRunner(AdView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.refreshAd();
    }
}
