/*
 * Stand-in for the score ranking service's SDK, which is not rebuilt here. It keeps the scores
 * sent for each ranking id while the app runs, and show() opens a plain dialog that lists one
 * id's scores, highest first.
 */
package jp.basicinc.gamefeat.ranking.android.sdk.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GFRankingController {

    private static GFRankingController instance;

    private final Application app;

    private final HashMap<String, List<Integer>> scores = new HashMap<>();

    private GFRankingController(Application app) {
        this.app = app;
    }

    public static GFRankingController getIncetance(Activity activity) {
        if (instance == null || instance.app != activity.getApplication()) {
            instance = new GFRankingController(activity.getApplication());
        }
        return instance;
    }

    /** scores[i] is sent for ids[i]. */
    public void sendScore(String[] ids, String[] scores) {
        for (int i = 0; i < ids.length; i++) {
            this.scores.computeIfAbsent(ids[i], id -> new ArrayList<>()).add(Integer.valueOf(scores[i]));
        }
    }

    public static void show(Activity activity, String libraryId) {
        List<Integer> ranking = new ArrayList<>(
                getIncetance(activity).scores.getOrDefault(libraryId, Collections.emptyList()));
        ranking.sort(Collections.reverseOrder());
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < ranking.size(); i++) {
            lines.append(i > 0 ? "\n" : "").append(i + 1).append(". ").append(ranking.get(i));
        }
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(libraryId).setMessage(lines).show());
    }
}
