/* Stand-in for Google Play services (sign-in, Play Games), which no registry here serves. */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unlocks and increments are kept in the client and come back from load. A load fails (status
 * TIMEOUT, no achievements) while fail_loads is set, which only a test does.
 */
public final class Achievements {
    public static final String VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    private static final int TIMEOUT = 15;

    private static boolean fail_loads = false;

    public interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();

        void release();
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(VIEW_ACHIEVEMENTS);
    }

    public void unlock(GoogleApiClient client, String id) {
        synchronized (client.achievements) {
            int[] entry = entry(client.achievements, id);
            entry[0] = Achievement.STATE_UNLOCKED;
        }
    }

    /**
     * Steps add without bound and never unlock the entry, whereas Play Games caps them at the
     * achievement's total and unlocks it there.
     */
    public void increment(GoogleApiClient client, String id, int numSteps) {
        synchronized (client.achievements) {
            entry(client.achievements, id)[1] += numSteps;
        }
    }

    private static int[] entry(Map<String, int[]> achievements, String id) {
        if (!achievements.containsKey(id))
            achievements.put(id, new int[] { Achievement.STATE_REVEALED, 0 });
        return achievements.get(id);
    }

    /**
     * forceReload is ignored; the list always comes from the client's memory.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final List<Achievement> items = new ArrayList<Achievement>();
        synchronized (client.achievements) {
            for (Map.Entry<String, int[]> e : client.achievements.entrySet())
                if (!fail_loads)
                    items.add(new Achievement(e.getKey(), e.getValue()[0], e.getValue()[1]));
        }
        final AchievementBuffer buffer = new AchievementBuffer(items);
        final Status status = fail_loads ? new Status(TIMEOUT) : Status.SUCCESS;
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            public Status getStatus() { return status; }

            public AchievementBuffer getAchievements() { buffer.check(); return buffer; }

            public void release() { buffer.release(); }
        });
    }
}
