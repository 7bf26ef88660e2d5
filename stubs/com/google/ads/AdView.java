/*
 * Stand-in for the AdMob SDK's banner view, an ad service that is not rebuilt here. It serves
 * no ads: once an ad is requested it shows as a plain solid placeholder of the banner's size.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

    private final AdSize adSize;

    /**
     * The ad unit id is ignored here, unlike AdMob.
     */
    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (int) (adSize.height * getResources().getDisplayMetrics().density));
    }
}
