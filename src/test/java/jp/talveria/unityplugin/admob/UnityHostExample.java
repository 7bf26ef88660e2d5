package jp.talveria.unityplugin.admob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.evvalin.RankingGigamori.RankingActivity;
import com.nordelin.ad.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Plays the Unity game's part, which is not rebuilt: the player activity on an online device
 * calls the plug-in as the game does and prints what each call shows. Not in the default test
 * run; the README's start command runs it against the stand-in ad server from stubs/, with the
 * scores given in -Dscores.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void play() throws Exception {
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        Host.online(player, true);

        AdBannerController.tryCreateBanner(player);
        // Taken before the wait, since avAdView turns null when the list fails. The first child is
        // the VideoView that AdView's constructor adds.
        VideoView movie = (VideoView) AdBannerController.avAdView.getChildAt(0);
        // Done once the movie is set, or once the ad view has been dropped for the fallback.
        Host.idleUntil(() -> AdBannerController.avAdView == null
                || shadowOf(movie).getVideoURIString() != null);
        View banner = player.findViewById(AdBannerController.bannerViewId);
        // Both banners use the same id; comparing with avAdView tells the ad view from the
        // fallback.
        System.out.println("banner in the layout: " + banner.getClass().getName()
                + (banner == AdBannerController.avAdView
                        ? ", movie " + shadowOf(movie).getVideoURIString() : " (fallback)"));

        // An empty -Dscores gives one empty entry, which is skipped. Entries are trimmed, so "90,
        // 150" works, but a non-number makes parseInt throw.
        for (String score : System.getProperty("scores", "").split(",")) {
            if (!score.isEmpty()) {
                RankingActivity.sendScore(player, Integer.parseInt(score.trim()));
                System.out.println("sendScore(" + score.trim() + ")");
            }
        }
        RankingActivity.showRanking(player);
        // The ranking dialog exists only after the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ranking dialog:\n"
                + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
