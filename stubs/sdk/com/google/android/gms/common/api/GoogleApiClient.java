/* Stand-in for Google Play services (sign-in, Play Games), which no registry here serves. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

/**
 * connect() signs the local player in and reports it on the main thread. The player's
 * achievements and scores are kept in memory.
 */
public final class GoogleApiClient {
    public static final String LOCAL_PLAYER_ID = "local_player";

    // Only tests switch this on, by reflection: connections then fail without resolution.
    private static boolean fail_connections = false;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks, failedListener);
        }
    }

    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private volatile boolean connected = false;

    // Achievement id to {state, steps}; leaderboard id to score
    public final Map<String, int[]> achievements = new HashMap<String, int[]>();
    public final Map<String, Long> scores = new HashMap<String, Long>();

    private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (fail_connections) {
                    connected = false;
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_FAILED));
                } else {
                    connected = true;
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }
}
