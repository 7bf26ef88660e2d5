/*
 * Stand-in for the AdMob SDK's banner size (an ad service, not rebuilt here): the smart banner
 * is as wide as its parent and 50 dp high.
 */
package com.google.ads;

public final class AdSize {

    /**
     * Fixed at 50 dp here; AdMob varies it by screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
