// Stand-in for Google Play services' GoogleApiClient (stubs/), as used for Play Games sign-in:
// connect() signs the player in at once on the calling thread; disconnect() signs out.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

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

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.callbacks = callbacks;
        }

        public Builder addApi(Api api) { return this; }

        public GoogleApiClient build() { return new GoogleApiClient(callbacks); }
    }

    private final ConnectionCallbacks callbacks;
    private volatile boolean connected;

    private GoogleApiClient(ConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Signs in at once on the calling thread and never fails; the real client connects
     * asynchronously and reports failure through OnConnectionFailedListener, which this Builder
     * ignores.
     */
    public void connect() {
        if (connected) return;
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
