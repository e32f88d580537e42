/* Stand-in for Google Play services (sign-in, Play Games), which no registry here serves. */
package com.google.android.gms.games.achievement;

import java.util.List;

/**
 * Once closed or released, the buffer and the achievements read from it can no longer be used.
 */
public final class AchievementBuffer {
    private final List<Achievement> items;
    private boolean closed = false;

    public AchievementBuffer(List<Achievement> items) {
        this.items = items;
    }

    public int getCount() { check(); return items.size(); }

    public Achievement get(int position) { check(); return new Achievement(items.get(position), this); }

    public void close() { closed = true; }

    public void release() { closed = true; }

    void check() {
        if (closed)
            throw new IllegalStateException("Buffer is closed");
    }
}
