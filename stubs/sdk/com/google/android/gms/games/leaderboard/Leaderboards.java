/* Stand-in for Google Play services (sign-in, Play Games), which no registry here serves. */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Submitted scores are kept in the client, the best one a leaderboard, and come back from the
 * loads. Only the all-time public variant is kept.
 */
public final class Leaderboards {
    public static final String VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";

    public interface LoadPlayerScoreResult extends Result {
        LeaderboardScore getScore();
    }

    public interface LoadScoresResult extends Result {
        List<LeaderboardScore> getScores();

        Leaderboard getLeaderboard();
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent(VIEW_LEADERBOARDS);
    }

    /**
     * Keeps the higher score always; Play Games keeps the lower one on leaderboards where lower is
     * better.
     */
    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        synchronized (client.scores) {
            Long best = client.scores.get(leaderboardId);
            if (best == null || score > best)
                client.scores.put(leaderboardId, score);
        }
    }

    private static Long score(GoogleApiClient client, String leaderboardId) {
        synchronized (client.scores) {
            return client.scores.get(leaderboardId);
        }
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String leaderboardId, int span, int leaderboardCollection) {
        final Long score = score(client, leaderboardId);
        return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
            public Status getStatus() { return Status.SUCCESS; }

            public LeaderboardScore getScore() { return score == null ? null : new LeaderboardScore(score); }
        });
    }

    /**
     * span, collection, maxResults and forceReload are ignored: the list holds only the local
     * player's one score, or is empty if none was submitted.
     */
    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId,
            int span, int leaderboardCollection, int maxResults, boolean forceReload) {
        final Long score = score(client, leaderboardId);
        final List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
        if (score != null)
            scores.add(new LeaderboardScore(score));
        return new PendingResult<LoadScoresResult>(new LoadScoresResult() {
            public Status getStatus() { return Status.SUCCESS; }

            public List<LeaderboardScore> getScores() { return scores; }

            public Leaderboard getLeaderboard() { return new Leaderboard(score); }
        });
    }
}
