/* Stand-in for Google Play services (sign-in, Play Games), which no registry here serves. */
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;

public final class Leaderboard {
    private final ArrayList<LeaderboardVariant> variants = new ArrayList<LeaderboardVariant>();

    public Leaderboard(Long playerScore) {
        variants.add(new LeaderboardVariant(playerScore));
    }

    public ArrayList<LeaderboardVariant> getVariants() { return variants; }
}
