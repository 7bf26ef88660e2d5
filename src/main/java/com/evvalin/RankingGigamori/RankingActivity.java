/*
 * Static helpers that open the ranking screen and submit a score through GFRankingController, both
 * using the same fixed library id.
 */
package com.evvalin.RankingGigamori;

import android.app.Activity;

import jp.basicinc.gamefeat.ranking.android.sdk.controller.GFRankingController;

public class RankingActivity {

	public static void showRanking(Activity activity) {
		String libraryId = "gigamori";
		GFRankingController.show(activity, libraryId);
	}

	public static void sendScore(Activity activity, int score) {
		// Scores of zero or below are skipped; a positive score is sent as a string in an array
		// parallel to the id array.
		if (score > 0) {
			String libraryId = "gigamori";
			String[] ids = { libraryId };
			String[] scores = { score + "" };

			GFRankingController appController = GFRankingController
					.getIncetance(activity);
			appController.sendScore(ids, scores);

		}
	}
}
