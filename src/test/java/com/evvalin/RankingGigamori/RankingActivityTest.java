/*
 * Checks RankingActivity's stored scores through its two static calls, reading the ranking back as
 * the message of the alert dialog that showRanking opens.
 */
package com.evvalin.RankingGigamori;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private String ranking() {
        RankingActivity.showRanking(activity);
        // The dialog appears through the main looper, so the looper runs idle before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void sendScoreSendsOnlyPositiveScores() {
        // Zero and negative scores are dropped, so 42 is the only and first entry.
        RankingActivity.sendScore(activity, 0);
        RankingActivity.sendScore(activity, -5);
        RankingActivity.sendScore(activity, 42);
        assertEquals("1. 42", ranking());
    }

    @Test
    public void showRankingListsTheScoresHighestFirst() {
        // Sent lowest first, so the expected order proves the ranking sorts them.
        RankingActivity.sendScore(activity, 90);
        RankingActivity.sendScore(activity, 150);
        assertEquals("1. 150\n2. 90", ranking());
    }
}
