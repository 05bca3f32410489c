// Stand-in for Google Play services' GoogleApiClient (stubs/), as used for Play Games sign-in:
// connect() signs the player in at once on the calling thread; disconnect() signs out.
// A client built without Games.API fails to connect with API_UNAVAILABLE.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private static final String TAG = "GoogleApiClient";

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
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        public Builder addApi(Api api) { apis.add(api); return this; }

        public GoogleApiClient build() { return new GoogleApiClient(this); }
    }

    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final boolean hasGames;
    private volatile boolean connected;

    private GoogleApiClient(Builder b) {
        callbacks = b.callbacks;
        failedListener = b.failedListener;
        hasGames = b.apis.contains(Games.API);
    }

    public void connect() {
        if (connected) return;
        if (!hasGames) {
            Log.w(TAG, "connect(): Games.API not added");
            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
            return;
        }
        connected = true;
        Log.i(TAG, "connect(): signed in");
        callbacks.onConnected(null);
    }

    public void disconnect() {
        connected = false;
        Log.i(TAG, "disconnect(): signed out");
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() { return connected; }
}
