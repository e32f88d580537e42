/* Stand-in for Google Play services (sign-in, Play Games), which no registry here serves. */
package com.google.android.gms.games.achievement;

public final class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String achievementId;
    private final int state;
    private final int currentSteps;
    private final AchievementBuffer buffer;

    public Achievement(String achievementId, int state, int currentSteps) {
        this.achievementId = achievementId;
        this.state = state;
        this.currentSteps = currentSteps;
        this.buffer = null;
    }

    /** The achievement as read from a buffer, usable while the buffer is open. */
    Achievement(Achievement data, AchievementBuffer buffer) {
        this.achievementId = data.achievementId;
        this.state = data.state;
        this.currentSteps = data.currentSteps;
        this.buffer = buffer;
    }

    public String getAchievementId() { check(); return achievementId; }

    public int getState() { check(); return state; }

    public int getCurrentSteps() { check(); return currentSteps; }

    private void check() {
        if (buffer != null)
            buffer.check();
    }
}
