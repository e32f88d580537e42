/* Stand-in for Google Play services (sign-in, Play Games), which no registry here serves. */
package com.google.android.gms.games.leaderboard;

public final class LeaderboardVariant {
    public static final int COLLECTION_PUBLIC = 0;
    public static final int TIME_SPAN_ALL_TIME = 2;

    private final Long playerScore;

    public LeaderboardVariant(Long playerScore) {
        this.playerScore = playerScore;
    }

    public int getCollection() { return COLLECTION_PUBLIC; }

    public int getTimeSpan() { return TIME_SPAN_ALL_TIME; }

    public boolean hasPlayerInfo() { return playerScore != null; }

    public long getRawPlayerScore() { return playerScore; }

    // The local player is the only one with a score.
    public long getPlayerRank() { return 1; }

    public long getNumScores() { return 1; }
}
