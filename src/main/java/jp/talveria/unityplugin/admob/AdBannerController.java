/*
 * Shows a banner ad pinned to the top centre of an Activity: a com.nordelin ad view is tried
 * first, and if it fails to receive an ad it is swapped for an AdMob smart banner in the same
 * layout. Work runs on the UI thread, and the activity, layout and views sit in static fields so
 * the failure callback can reach them. Both banners share one view id, which lets a later call see
 * an existing banner and skip creation.
 */
package jp.talveria.unityplugin.admob;

import android.app.Activity;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.nordelin.ad.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdBannerController {

    static com.nordelin.ad.AdView avAdView;

    static AdView adView;

    static Activity me;

    static RelativeLayout layout;

    static final int bannerViewId = 1713033990;

    public static void tryCreateBanner(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                me = activity;

                if (me.findViewById(bannerViewId) == null) {
                    avAdView = new com.nordelin.ad.AdView(me, "YOUR_NORDELIN_AD_ID", false);
                    layout = new RelativeLayout(me);
                    // The overlay fills the screen and sits above the activity's existing content.
                    me.addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                    layout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    avAdView.setId(bannerViewId);
                    layout.addView(avAdView);
                    avAdView.setAdListener(new AdListener() {

                        @Override
                        public void adLoadSucceeded(com.nordelin.ad.AdView view) {
                        }

                        @Override
                        public void failedToReceiveAd(com.nordelin.ad.AdView view) {
                            // The failed view is stopped and removed before the fallback is given
                            // the same id, so the layout holds only one view with bannerViewId.
                            avAdView.stop();
                            layout.removeView(avAdView);
                            avAdView = null;

                            adView = new AdView(me, AdSize.SMART_BANNER, "YOUR_ADMOB_AD_UNIT_ID");
                            adView.setId(bannerViewId);
                            layout.addView(adView);

                            AdRequest request = new AdRequest();
                            adView.loadAd(request);
                        }

                        @Override
                        public void detachedFromWindow(com.nordelin.ad.AdView view) {
                            // Ad is no longer on the screen
                        }
                    });
                    avAdView.requestFocus();
                    avAdView.adStart();
                }
            }
        });



    }

}
